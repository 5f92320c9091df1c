/*
 * Hosts the video and photo browser for a connected camera. It shows a swipeable pager with one
 * tab per list type, a top bar, and a bottom save/delete bar. On creation it starts a background
 * probe of the camera's video list and builds the page types from the session's Camera flags, or
 * from the model checks when those flags give nothing. It then restores the last tab. Selection
 * and edit mode live in the current VideoPanelFragment: this class forwards bar clicks to it and
 * redraws the bars and title when it reports back through the listener callbacks.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.adapter.VideoOnlinePagerAdapter;
import com.qihoo.dr.community.ResultForwardFragment;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.FileSizeFormatter;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.VersionChecker;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a CameraCallback in onCreate and removed in onDestroy; of the camera callbacks,
 * only the disconnect and status-error ones act.
 */
public class ActivityVideo extends ResultForwardFragment implements OnlineVideoFragment.OnVideoActionListener, CameraCallback {

    private static final String TAG = "ActivityVideo";

    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private VideoOnlinePagerAdapter pagerAdapter;
    private TextView titleView;
    private View backButton;
    private View deleteButton;
    private View cancelButton;
    private View selectAllButton;
    private TextView selectAllText;
    private View confirmLayout;
    private View saveLayout;
    private View deleteLayout;
    private View screenshotView;
    private View tabDisableLayout;
    /**
     * False from construction and after each onStart, true after onStop; the disconnect paths read
     * it to decide whether to cache a message code.
     */
    private boolean stopped;
    /**
     * Bound to the main looper, so the delayed finish() posted from checkCameraStatus runs on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the background camera probe before the layout is set; its results reach the UI
        // only through runOnUiThread.
        checkCameraStatus();
        setContentView(R.layout.activity_video);

        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setAutoAdjust(true);
        viewPager = (CustomViewPager) findViewById(R.id.id_tab_fragment_container);

        // The top bar and action views must exist before onEditModeChanged runs, because it uses
        // confirmLayout, deleteButton and cancelButton without null checks.
        setupTabsAndPager();
        initTopBar();
        initActionButtons();

        // Paired with removeCameraConnectCallback in onDestroy.
        DrApplication.getInstance().addCameraConnectCallback(this);
    }

    private void checkCameraStatus() {
        // The camera query runs off the main thread; only the toast and the finish() call are
        // posted back to it.
        Thread stopCameraIfNeedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.warn(TAG, "stopCameraIfNeed Thread start");
                BanmaClient carPlayApi = DrApplication.getInstance().getCameraSession();
                if (carPlayApi == null) {
                    return;
                }

                if (carPlayApi.getConnector() == null) {
                    return;
                }
                // Requests one item starting at id "0" and index 0; the reply is read only for its
                // status and error code, not shown.
                VideoInfo carVideoInfo = carPlayApi.getConnector().getVideoInfo("0", 0, 1);
                AppLog.info(TAG, "stopCameraIfNeed carVideoInfo=" + carVideoInfo + " startID=" + "0" + ", " + "mStartIndex=" + 0);
                // A null reply or Result_OK means nothing to report; the probe acts only on a
                // failed reply that carries a non-empty error code.
                if (carVideoInfo == null || carVideoInfo.getResultStatus() == BaseResponse.Result.Result_OK) {
                    return;
                }

                final String errorCode = carVideoInfo.getErrorCode();
                if (TextUtils.isEmpty(errorCode)) {
                    return;
                }

                // The parking-mode code closes the screen: the toast is shown first and finish()
                // follows 500 ms later on the main handler. Any other code shows the message
                // mapped by DisplayStrings.getErrorResId and leaves the screen open.
                if (errorCode.equals("CANT_CONNECT_WHEN_PARKINGMODE")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastById(ActivityVideo.this, R.string.error_cant_loadvideo_when_emergency_recording);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastById(ActivityVideo.this, DisplayStrings.getErrorResId(errorCode));
                        }
                    });
                }
            }
        });
        stopCameraIfNeedThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes only to the page currently shown, and only when it is a
        // VideoPanelFragment.
        Fragment currentFragment = getCurrentVideoFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 进入多选模式 */
    public void enterSelectMode() {
        if (deleteButton != null) {
            deleteButton.setVisibility(View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        // Swaps the edit button for cancel; onEditModeChanged then does the rest of the switch,
        // including setting edit mode on the current page.
        onEditModeChanged(true);
    }

    /** 退出多选模式 */
    public void exitSelectMode() {
        // Shows the edit button unconditionally here; onEditModeChanged(false) then hides it again
        // if the current list is empty.
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
        onEditModeChanged(false);
    }

    /** @return 当前选中的视频数量 */
    public int getSelectedCount() {
        // Zero when the current page is not a VideoPanelFragment, so save and delete stay disabled
        // on such a page after entering edit mode.
        VideoPanelFragment currentFragment = getCurrentVideoFragment();
        if (currentFragment == null) {
            return 0;
        }
        return currentFragment.getSelectedCount();
    }

    /** @return 当前列表中的数量 */
    public int getTotalCount() {
        // Zero for a page that is not a VideoPanelFragment, which onEditModeChanged(false) then
        // treats as an empty list.
        VideoPanelFragment currentFragment = getCurrentVideoFragment();
        if (currentFragment == null) {
            return 0;
        }
        return currentFragment.getTotalCount();
    }

    @Override
    public void onEditModeChanged(boolean enter) {
        // The page's edit mode is set first, so that isFragmentAllSelected and getSelectedCount
        // below read the state after the switch.
        VideoPanelFragment currentFragment = getCurrentVideoFragment();
        if (currentFragment != null) {
            currentFragment.setEditMode(enter);
        }

        // 禁止滑动
        viewPager.setScrollEnabled(!enter);
        if (enter) {
            // The select-all tag and label mirror the page. When everything is already selected,
            // the tag is true and the label offers select none, so the next click deselects.
            boolean isAllSelected = isFragmentAllSelected();
            if (selectAllButton != null) {
                selectAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setTag(isAllSelected);
            }
            if (selectAllText != null) {
                selectAllText.setText(getString(isAllSelected ? R.string.select_none : R.string.select_all));
            }

            confirmLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // Save and delete start enabled only if the page already reports a selection; with 0
            // selected, both stay disabled until onSelectionChanged turns them on.
            boolean enable = getSelectedCount() > 0;
            if (deleteLayout != null) {
                deleteLayout.setEnabled(enable);
                deleteLayout.setSelected(enable);
            }
            if (saveLayout != null) {
                saveLayout.setEnabled(enable);
                saveLayout.setSelected(enable);
            }
        } else {
            confirmLayout.setVisibility(View.GONE);
            if (selectAllButton != null) {
                selectAllButton.setVisibility(View.GONE);
                selectAllButton.setTag(false);
            }
            if (deleteButton != null) {
                // Leaving edit mode shows the edit button again only when the current list has
                // items; an empty list hides it.
                deleteButton.setVisibility(getTotalCount() == 0 ? View.GONE : View.VISIBLE);
            }
            if (deleteLayout != null) {
                deleteLayout.setEnabled(false);
                deleteLayout.setSelected(false);
            }
            if (saveLayout != null) {
                saveLayout.setEnabled(false);
                saveLayout.setSelected(false);
            }
            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
        }
        if (backButton != null) {
            backButton.setVisibility(enter ? View.GONE : View.VISIBLE);
        }
        // The tab-disable overlay is shown for exactly as long as edit mode lasts, together with
        // the disabled swipe above, so the tabs cannot change the page while items are selected.
        this.setTabDisableLayoutVisible(enter);
    }

    private void initActionButtons() {
        confirmLayout = findViewById(R.id.PageAlbum_Confirm_Layout);
        saveLayout = findViewById(R.id.PageAlbum_Save_Layout);
        deleteLayout = findViewById(R.id.PageAlbum_Delete_Layout);
        // Save and delete act on whichever page is current at click time, and do nothing when it
        // is not a VideoPanelFragment.
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPanelFragment currentFragment = getCurrentVideoFragment();
                if (currentFragment == null) {
                    return;
                }

                currentFragment.saveSelected();
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPanelFragment currentFragment = getCurrentVideoFragment();
                if (currentFragment == null) {
                    return;
                }

                currentFragment.deleteSelected();
            }
        });
        // The screenshot overlay starts hidden; only showScreenshotOverlay, reached from finish(),
        // makes it visible.
        screenshotView = findViewById(R.id.viewpager_screenshot);
        screenshotView.setVisibility(View.GONE);
    }

    private void initTopBar() {
        // 返回按钮
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 全选按钮
        selectAllButton = findViewById(R.id.btn_select_all);
        selectAllText = (TextView) findViewById(R.id.text_select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the select-all state, written by onEditModeChanged, selectAll,
                // deselectAll, onSelectionChanged and setDeleteVisible; false selects all and true
                // clears the selection.
                boolean selected = (boolean) v.getTag();
                if (!selected) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });

        // 页面标题
        titleView = (TextView) findViewById(R.id.textTitle);
        // The playback title is the default. onSelectionChanged replaces it with a count-and-size
        // title and restores it when nothing is selected outside edit mode.
        setPageTitle(getString(R.string.ID_Video_PlayBack_Title));

        // 编辑按钮
        deleteButton = findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });

        // 取消按钮
        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
    }


    private void setupTabsAndPager() {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        if (mFragmentManager == null) {
            return;
        }

        // The page list is computed once, from the camera state at creation; the adapter is not
        // replaced later except by the null adapter set in finish().
        pagerAdapter = new VideoOnlinePagerAdapter(
                this, mFragmentManager, this, getVideoTypes());

        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabViewIds(R.layout.tab_layout_item, R.id.textView_Name);
        tabLayout.setSelectedIndicatorColors();
        // The second call leaves the tab indicator in the transparent color.
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.transparent));
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each page change re-checks the edit button for the new page and hides cancel. It
                // also stores the index in DrApplication, so the next setupTabsAndPager reopens
                // this tab.
                AppLog.warn(TAG, "onPageSelected position = " + position);
                if (deleteButton != null) {
                    deleteButton.setVisibility(isFragmentSelectDisabled() ? View.GONE : View.VISIBLE);
                }
                if (cancelButton != null) {
                    cancelButton.setVisibility(View.GONE);
                }
                DrApplication.getInstance().setTabIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setITabOnClickListener(new SlidingTabLayout.ITabOnClickListener() {
            @Override
            public void onTabClick(View view, int position) {
                AppLog.warn(TAG, "setITabOnClickListener onClick position = " + position + " mViewPager.getCurrentItem() = " + viewPager.getCurrentItem());
                if (position != viewPager.getCurrentItem()) {
                    // 当点击的Tab不是当前页面时不做处理
                    return;
                }

                // Tapping the tab already shown reloads that page. The fragment comes from the
                // adapter for the same position; pages of any other type are ignored.
                Object object = pagerAdapter.instantiateItem(viewPager, position);
                if (object instanceof OnlineVideoFragment) {
                    ((OnlineVideoFragment) object).startRefresh();
                    return;
                }
                if (object instanceof PhotoPageFragment) {
                    ((PhotoPageFragment) object).startRefresh();
                }
            }
        });

        tabDisableLayout = findViewById(R.id.layout_tab_disable);

        // The tab strip stays hidden for a single page; with two or more pages, for example front
        // emergency and front normal, it is shown.
        if (pagerAdapter.getCount() > 1) {
            View tabView = findViewById(R.id.layout_tab);
            if (tabView != null) {
                tabView.setVisibility(View.VISIBLE);
            }
        }

        // Deferred to a later main-thread message instead of being applied during onCreate. The
        // switch is made without animation, and any Throwable is logged rather than escaping the
        // runnable.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    viewPager.setCurrentItem(DrApplication.getInstance().getTabIndex(), false);
                } catch (Throwable e) {
                    AppLog.warnWithTrace(TAG, "initViewPage setCurrentItem", e);
                }
            }
        });
    }

    /**
     * Groups the three model checks that enter the Bluetooth-status branch of
     * getVideoTypesByModel.
     */
    private boolean isBluetoothCamera() {
        return DrApplication.getInstance().isJ501Model()
                || DrApplication.getInstance().isJ511Model()
                || DrApplication.getInstance().isJ511CModel();
    }

    /**
     * Groups the models whose extra video tab depends on the model-and-firmware test in
     * getVideoTypesByModel.
     */
    private boolean isExtendedCamera() {
        return DrApplication.getInstance().isJ521Model()
                || DrApplication.getInstance().isJ521PModel();
    }

    /**
     * Prefers the list derived from the Camera flags and falls back to the model table when that
     * list is null or empty. Both sources yield at least two types, so the result is never empty.
     */
    private List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> resolveVideoTypes(Camera camera) {
        List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> types = collectVideoTypes(camera);
        return types == null || types.isEmpty() ? getVideoTypesByModel(camera) : types;
    }

    private List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> collectVideoTypes(Camera camera) {
        if (camera == null) {
            return null;
        }
        // Returns null unless rear video, capture video or timelapse is on. Otherwise the two
        // front tabs come first; for example, rear on plus timelapse gives front emergency, front
        // normal, rear emergency, rear normal, front timelapse and rear timelapse.
        boolean hasVideo = camera.isRearVideoOn()
                || camera.isCaptureVideoOn()
                || camera.isSupportTimelapse();
        if (!hasVideo) {
            return null;
        }
        List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> types = new ArrayList<>();
        types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
        types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
        if (camera.isRearVideoOn()) {
            types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_emergency_video);
            types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_normal_video);
        }
        if (camera.isCaptureVideoOn()) {
            types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_bt_video);
        }
        if (camera.isSupportTimelapse()) {
            types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_timelapse_video);
            if (camera.isRearVideoOn()) {
                types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_timelapse_video);
            }
        }
        return types;
    }

    private List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> collectPhotoTypes(Camera camera) {
        List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> types = new ArrayList<>();
        // Yields at most one photo tab, from the capture-photo flag or else from a Bluetooth
        // status equal to "on" ignoring case. It dereferences camera, which getVideoTypes passes
        // only when non-null.
        if (camera.isCapturePhotoOn()) {
            types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.photo);
            return types;
        }
        if (!TextUtils.isEmpty(camera.getBluetoothStatus())
                && camera.getBluetoothStatus().equalsIgnoreCase("on")) {
            types.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.photo);
        }
        return types;
    }

    /**
     * 获取视频类型
     */
    public List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> getVideoTypes() {
        // Video tabs always precede the photo tab. Because resolveVideoTypes never returns an
        // empty list, the two-tab default at the end is reached only when there is no session or
        // no Camera.
        List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> useFragmentTypes = new ArrayList<>();
        BanmaClient cameraApi = DrApplication.getInstance().getCameraSession();
        if (cameraApi != null) {
            Camera camera = cameraApi.getCamera();
            if (camera != null) {
                List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> videoTypes = resolveVideoTypes(camera);
                if (videoTypes != null && videoTypes.size() > 0) {
                    useFragmentTypes.addAll(videoTypes);
                }

                List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> photoTypes = collectPhotoTypes(camera);
                if (photoTypes != null && photoTypes.size() > 0) {
                    useFragmentTypes.addAll(photoTypes);
                }
            }
        }
        if (useFragmentTypes.isEmpty()) {
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
        }

        return useFragmentTypes;
    }

    public List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> getVideoTypesByModel(Camera camera) {
        List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> useFragmentTypes = new ArrayList<>();
        // Branches are tried in order and the first match wins. A Bluetooth camera with status
        // "on" gets the extra front_bt_video tab, unless it is J511 with firmware failing
        // isAtLeast1211, which gets only the two front tabs. A Bluetooth camera with any other
        // status falls through to the later branches.
        if (isBluetoothCamera() && !TextUtils.isEmpty(camera.getBluetoothStatus()) && camera.getBluetoothStatus().equalsIgnoreCase("on")) {
            if (!DrApplication.getInstance().isJ511Model() || VersionChecker.isAtLeast1211(camera.getFwVersion())) {
                useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
                useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
                useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_bt_video);
            } else {
                useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
                useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
            }
        } else if (isExtendedCamera()
                && ((DrApplication.getInstance().isJ521Model() && VersionChecker.isAtLeast112(camera.getFwVersion()))
                || DrApplication.getInstance().isJ521PModel())) {
            // Reached for J521 whose firmware passes isAtLeast112, or for J521P regardless of
            // firmware.
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_bt_video);
        } else if (DrApplication.getInstance().isJ631Model() || DrApplication.getInstance().isJ632Model() || DrApplication.getInstance().isJ633Model()) {
            // J631, J632 and J633 get front and rear emergency and normal tabs, four in all; every
            // other case gets the two front tabs.
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_emergency_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_normal_video);
        } else {
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
            useFragmentTypes.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
        }
        return useFragmentTypes;
    }

    public void setPageTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public int getCurrentPageIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Asks the adapter for the fragment at that position instead of keeping references, so callers
     * see whatever the adapter holds for the index.
     */
    public final Fragment getFragmentAt(int index) {
        return (Fragment) pagerAdapter.instantiateItem(viewPager, index);
    }

    /**
     * Null when the current page is not a VideoPanelFragment. Callers treat that as nothing to
     * act on.
     */
    public VideoPanelFragment getCurrentVideoFragment() {
        Fragment fragment = getFragmentAt(getCurrentPageIndex());
        if (fragment instanceof VideoPanelFragment) {
            return (VideoPanelFragment) fragment;
        }
        return null;
    }

    private String formatSize(long sizeInBytes) {
        // The formatted size ends the two-line selection title built in updateSelectionTitle.
        FileSizeFormatter fileSizeFormatter = new FileSizeFormatter(sizeInBytes);
        return fileSizeFormatter.toString();
    }

    /**
     * 更新标题栏
     *
     * @param count     选中的视频数量
     * @param sizeBytes 选中的视频大小
     */
    private void updateSelectionTitle(int count, long sizeBytes) {
        VideoPanelFragment fragment = getCurrentVideoFragment();
        // Photo strings are used for a PhotoPageFragment and video strings otherwise. For 3
        // selected videos, the title is the select_count text for 3, the video unit, the plural
        // title, the line-feed string and the formatted size; 1 video uses the singular title.
        if (count == 0) {
            // 还未选中视频
            String title = getString(!(fragment instanceof PhotoPageFragment) ? R.string.local_video_title : R.string.photo_title);
            setPageTitle(getString(R.string.select_count_0) + title);
        } else {
            boolean isPhoto = fragment instanceof PhotoPageFragment;
            String selectUnit = getString(isPhoto ? R.string.photo_select_unit : R.string.video_select_unit);
            String title;
            if (isPhoto) {
                title = count > 1 ? getString(R.string.multi_photo_title) : getString(R.string.photo_title);
            } else {
                title = count > 1 ? getString(R.string.local_multi_video_title) : getString(R.string.local_video_title);
            }
            setPageTitle(getString(R.string.select_count, count) + selectUnit + title + getString(R.string.select_count_need_line_feed) + formatSize(sizeBytes));
        }
    }

    /**
     * Updates the tag and label before forwarding, so the button shows the new state even when the
     * current page is not a VideoPanelFragment and the call stops there.
     */
    public void selectAll() {
        if (selectAllButton != null) {
            selectAllButton.setTag(true);
        }
        if (selectAllText != null) {
            selectAllText.setText(getString(R.string.select_none));
        }

        Fragment fragment = getFragmentAt(getCurrentPageIndex());
        if (fragment == null) {
            return;
        }
        if (fragment instanceof VideoPanelFragment) {
            ((VideoPanelFragment) fragment).selectAll();
        }
    }

    /**
     * Mirror of selectAll: the tag becomes false and the label offers select all before the page
     * clears its selection.
     */
    public void deselectAll() {
        if (selectAllButton != null) {
            selectAllButton.setTag(false);
        }
        if (selectAllText != null) {
            selectAllText.setText(getString(R.string.select_all));
        }

        Fragment fragment = getFragmentAt(getCurrentPageIndex());
        if (fragment == null) {
            return;
        }
        if (fragment instanceof VideoPanelFragment) {
            ((VideoPanelFragment) fragment).deselectAll();
        }
    }

    public boolean isFragmentInEditMode() {
        Fragment fragment = getFragmentAt(getCurrentPageIndex());
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof VideoPanelFragment) {
            return ((VideoPanelFragment) fragment).isEditing();
        }
        return false;
    }

    /**
     * Used by the back key. When the current page is editing, it leaves edit mode and returns true
     * so the key is consumed; otherwise the back key keeps its normal effect.
     */
    public boolean exitEditModeIfNeeded() {
        VideoPanelFragment currentFragment = getCurrentVideoFragment();
        if (currentFragment != null && currentFragment.isEditing()) {
            onEditModeChanged(false);
            return true;
        }
        return false;
    }

    public boolean isFragmentAllSelected() {
        Fragment fragment = getFragmentAt(getCurrentPageIndex());
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof VideoPanelFragment) {
            return ((VideoPanelFragment) fragment).isAllSelected();
        }
        return false;
    }

    /**
     * Unlike the other page queries, a page that is not a VideoPanelFragment counts as
     * select-disabled, so the edit button is hidden on it; only a null fragment gives false.
     */
    public boolean isFragmentSelectDisabled() {
        Fragment fragment = getFragmentAt(getCurrentPageIndex());
        if (fragment == null) {
            return false;
        }
        if (fragment instanceof VideoPanelFragment) {
            return ((VideoPanelFragment) fragment).isSelectDisabled();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground checks the session. With no session or a disconnected one,
        // the disconnect message code is cached and the screen closes.
        BanmaClient cameraSession = DrApplication.getInstance().getCameraSession();
        if (cameraSession == null || !cameraSession.isConnected()) {
            DrApplication.saveCacheCode(R.string.disconnect_from_server);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
    }

    @Override
    public void finish() {
        AppLog.warn(TAG, "finish");
        // Puts a snapshot of the pager on the overlay before the adapter is detached, so the last
        // frame stays on screen while the pages are torn down. finish() can run more than once,
        // from onResume, onCameraDisconnected and onCameraStatusError, and each call repeats this.
        showScreenshotOverlay();
        viewPager.setAdapter(null);
        super.finish();
    }

    private void showScreenshotOverlay() {
        // Copies the pager's drawing cache into the overlay background and logs the time taken;
        // when the cache is null, the overlay is left as it was.
        final long start = System.currentTimeMillis();
        viewPager.buildDrawingCache();
        Bitmap screenshot = viewPager.getDrawingCache();
        if (screenshot != null) {
            screenshotView.setBackgroundDrawable(new BitmapDrawable(screenshot));
            screenshotView.setVisibility(View.VISIBLE);
        }
        AppLog.warn(TAG, "showScreenshot duration = " + (System.currentTimeMillis() - start));
    }

    @Override
    protected void onDestroy() {
        AppLog.warn(TAG, "onDestroy");
        // Undoes the registration made in onCreate, so the application stops calling back into
        // this screen.
        DrApplication.getInstance().removeCameraConnectCallback(this);
        super.onDestroy();
    }

    private void setTabDisableLayoutVisible(boolean visible) {
        if (tabDisableLayout != null) {
            tabDisableLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemCountChanged(int itemCount) {
        // A change in list size re-checks whether the current page allows selection and hides
        // cancel; the count itself is not read.
        if (deleteButton != null) {
            deleteButton.setVisibility(isFragmentSelectDisabled() ? View.GONE : View.VISIBLE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount, long selectedSize) {
        // Any positive count shows the selection title and enables save and delete. At zero, the
        // title keeps its empty-selection form while editing or returns to the playback title
        // otherwise, and the select-all state resets to false.
        boolean selected = false;
        if (selectedCount > 0) {
            updateSelectionTitle(selectedCount, selectedSize);
            selected = true;
        } else {
            if (isFragmentInEditMode()) {
                updateSelectionTitle(selectedCount, selectedSize);
            } else {
                setPageTitle(getString(R.string.ID_Video_PlayBack_Title));
            }
            if (selectAllButton != null) {
                selectAllButton.setTag(false);
            }
            if (selectAllText != null) {
                selectAllText.setText(getString(R.string.select_all));
            }
        }

        if (deleteLayout != null) {
            deleteLayout.setEnabled(selected);
            deleteLayout.setSelected(selected);
        }

        if (saveLayout != null) {
            saveLayout.setEnabled(selected);
            saveLayout.setSelected(selected);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitEditModeIfNeeded()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Connection events other than disconnect and status error need no action on this screen.
     */
    @Override
    public void onCameraConnectSuccess(Camera camera) {

    }

    @Override
    public void onCameraConnecting() {
    }

    @Override
    public void onCameraConnectFail(CameraAP ap) {

    }

    @Override
    public void onCameraNeedConform(CameraAP ap) {

    }

    @Override
    public void onCameraNotFind() { }

    /** 相机断开 */
    @Override
    public void onCameraDisconnected(boolean reconnect) {
        AppLog.info(TAG, "onCameraDisconnected");
        // The disconnect message is cached only while the screen is started. The screen closes
        // either way, and the reconnect flag is not read.
        if (!stopped) {
            DrApplication.saveCacheCode(R.string.disconnect_from_server);
        }
        finish();
    }

    @Override
    public void onCameraStatusError(String error) {
        if (AppLog.isLoggable()) {
            AppLog.info(TAG, "" + error);
        }
        // Only the exact status string "-2" closes the screen, the same way a disconnect does; any
        // other value is at most logged.
        if ("-2".equals(error)) {
            if (!stopped) {
                DrApplication.saveCacheCode(R.string.disconnect_from_server);
            }
            finish();
        }
    }

    @Override
    public void setDeleteVisible(boolean visibility) {
        // A hide request is ignored while the current page is editing, but a show request always
        // applies; either way the select-all tag resets to false.
        if (selectAllButton != null) {
            if (visibility || !isFragmentInEditMode()) {
                selectAllButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }
            selectAllButton.setTag(false);
        }
    }

    @Override
    public void setDeleteModeVisible(boolean visibility) {
        // Direct visibility switch driven by the page, without the select-disabled check that
        // onPageSelected applies.
        if (deleteButton != null) {
            deleteButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBottomBarVisible(boolean visibility) {
        AppLog.warn(TAG, "showCancelBtn isShow = " + visibility);
        // Toggles the cancel button. While the page is editing, hide requests are ignored, so
        // cancel stays available for leaving edit mode.
        if (!visibility && isFragmentInEditMode()) {
            return;
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setOptionsVisible(boolean visibility) {
        // Shows or hides the save/delete bar. Hide requests are ignored while the page is editing,
        // so the bar stays until onEditModeChanged(false) hides it.
        if (!visibility && isFragmentInEditMode()) {
            return;
        }
        if (confirmLayout != null) {
            confirmLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }
}
