/*
 * Builds in code a drawer whose main area stacks one page frame over a four-tab bar and whose
 * start-edge panel holds the setting page. onCreateView makes the views, and onActivityCreated
 * adds the camera and community pages to the same frame and the setting page to the panel, then
 * shows the camera page. showPage and showPageViews keep the visibility hints, view visibility and
 * selected tab in step with currentPage. An open drawer counts as the SETTING page for
 * getCurrentPage and for key and touch routing. While alive it is Constants2.mainPageListener, so
 * the community screens' callbacks land here.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.FragmentRecommend;
import com.qihoo.dr.community.MainPageListener;
import com.qihoo.dr.community.v2.inform.InformWebViewActivity;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.pojo.JavaBean.UnreadMsgCount;
import com.qihoo.dr.pojo.JavaBean.MyInfo;
import com.qihoo.dr.request.UserInfoTask;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.google.gson.Gson;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.view.MainMenuPopup;

import org.json.JSONObject;

/**
 * The tab host of ActivityMain: the CAMERA page (FragmentCamera) and the COMMUNITY page
 * (FragmentRecommend) in turn, and the SETTING page (FragmentSetting, "Mine") in a drawer. It is
 * the community screens' main page (Constants2.mainPageListener).
 */
public class FragmentMain extends LazyFragment implements View.OnClickListener, MainPageListener {
    private static final String TAG = "FragmentMain";

    /**
     * UNKNOWN is the value before the first showPage and maps to no fragment; the other names
     * double as the child fragments' tags.
     */
    public enum PageType {
        UNKNOWN, CAMERA, COMMUNITY, SETTING
    }

    private DrawerLayout drawer;
    private View settingPanel;
    private View addButton;
    private TextView cameraTab;
    private TextView communityTab;
    private View tabBar;
    private MainMenuPopup addMenu;
    /**
     * Holds only CAMERA or COMMUNITY once showPage has run; SETTING is never stored and
     * getCurrentPage derives it from the drawer.
     */
    private PageType currentPage = PageType.UNKNOWN;
    /**
     * Set at the end of onActivityCreated, after the pages exist and the pending requests have
     * been handled.
     */
    private boolean initialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        drawer = new DrawerLayout(getContext());
        drawer.setId(R.id.main_drawer);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout page = new FrameLayout(getContext());
        page.setId(R.id.main_page);
        // Height 0 with weight 1: the page frame takes whatever height the tab bar leaves.
        content.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout tabs = new LinearLayout(getContext());
        tabBar = tabs;
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        cameraTab = addTab(tabs, R.id.main_tab_camera, R.string.main_tab_camera);
        addButton = addTab(tabs, R.id.main_tab_add, R.string.main_tab_add);
        communityTab = addTab(tabs, R.id.main_tab_community, R.string.main_tab_community);
        // The setting tab's view is not kept, since its click opens the drawer rather than
        // switching a page.
        addTab(tabs, R.id.main_tab_setting, R.string.main_tab_setting);
        content.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout setting = new FrameLayout(getContext());
        setting.setId(R.id.main_setting);
        // Clickable with an opaque background, so touches on the open drawer do not reach the page
        // behind and that page does not show through.
        setting.setClickable(true);
        setting.setBackgroundColor(0xFFFFFFFF);
        // Gravity.START makes this child the sliding panel; the child added without a gravity is
        // the main content.
        drawer.addView(setting, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        settingPanel = setting;
        return drawer;
    }

    private TextView addTab(LinearLayout tabs, int id, int textRes) {
        TextView tab = new TextView(getContext());
        tab.setId(id);
        tab.setText(textRes);
        tab.setGravity(Gravity.CENTER);
        // Padding here is in pixels, not dp, so the tab height changes with screen density.
        tab.setPadding(0, 24, 0, 24);
        tab.setOnClickListener(this);
        // Width 0 with weight 1 for each tab: the four tabs share the bar width equally.
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The camera tag stands for all three pages: after a re-creation the child manager brings
        // the pages back, and adding them again would stack a second set.
        if (fm.findFragmentByTag(PageType.CAMERA.name()) == null) {
            // commitNow, so the pages can be found by tag on the next lines.
            fm.beginTransaction()
                    .add(R.id.main_page, new FragmentCamera(), PageType.CAMERA.name())
                    .add(R.id.main_page, new FragmentRecommend(), PageType.COMMUNITY.name())
                    .add(R.id.main_setting, new FragmentSetting(), PageType.SETTING.name())
                    .commitNow();
        }
        Constants2.mainPageListener = this;
        // The setting page is marked visible once, whether the drawer is open or not; showPage
        // only switches the camera and community hints.
        getFragmentForPage(PageType.SETTING).setUserVisibleHint(true);
        showPage(PageType.CAMERA);
        initialized = true;

        // Requests that ActivityMain received before the tabs were ready.
        Activity activity = getActivity();
        if (activity instanceof ActivityMain) {
            ActivityMain main = (ActivityMain) activity;
            if (main.isCarDvrTabPending()) {
                // Each flag is cleared before acting, so a pending request runs only once.
                main.clearCarDvrTabPending();
                goFragmentSetting();
            }
            if (main.isAddMenuPending()) {
                main.clearAddMenuPending();
                showAddMenu(false);
            }
        }
    }

    /**
     * The page not shown stays laid out (invisible, not hidden), as a pager keeps its other page:
     * the community page makes its category pages only in a layout pass, and reads them as soon
     * as it is told it is visible.
     */
    private void showPage(PageType type) {
        FragmentManager fm = getChildFragmentManager();
        // Both pages get a hint on every switch, true for the page shown and false for the other;
        // a page not yet added is skipped.
        for (PageType page : new PageType[]{PageType.CAMERA, PageType.COMMUNITY}) {
            Fragment fg = fm.findFragmentByTag(page.name());
            if (fg == null) continue;
            fg.setUserVisibleHint(page == type);
        }
        currentPage = type;
        showPageViews();
        cameraTab.setSelected(type == PageType.CAMERA);
        communityTab.setSelected(type == PageType.COMMUNITY);
        AppLog.warn(TAG, "showPage " + type);
    }

    /** The pages' views are made after onActivityCreated, where the first showPage runs. */
    @Override
    public void onStart() {
        super.onStart();
        showPageViews();
    }

    private void showPageViews() {
        for (PageType page : new PageType[]{PageType.CAMERA, PageType.COMMUNITY}) {
            Fragment fg = getFragmentForPage(page);
            // Pages whose view is not made yet are skipped; onStart calls this again once they
            // exist.
            if (fg != null && fg.getView() != null) {
                fg.getView().setVisibility(page == currentPage ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_camera) {
            goFragmentCamera();
        } else if (id == R.id.main_tab_community) {
            goFragmentCommunity();
        } else if (id == R.id.main_tab_setting) {
            goFragmentSetting();
        } else if (id == R.id.main_tab_add) {
            // The tab passes true, while a request pending from ActivityMain passes false.
            showAddMenu(true);
        }
    }

    /** The camera page hides the tabs while its live view fills the screen. */
    public void setTabBarVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isAttached() {
        // Also needs the view, since a fragment can be added while its view is gone.
        return isAdded() && getView() != null;
    }

    public void goFragmentCamera() {
        // The drawer closes first, so a switch asked for from the drawer or a callback shows the
        // new page.
        closeDrawer();
        showPage(PageType.CAMERA);
    }

    public void goFragmentCommunity() {
        closeDrawer();
        showPage(PageType.COMMUNITY);
    }

    /** Shows the community page and reloads its feed. */
    public void goFragmentCommunityRefresh() {
        goFragmentCommunity();
        // Cast and used without a null check: call only after onActivityCreated has added the
        // pages, or the null page throws on selectFirstTab.
        FragmentRecommend recommend = (FragmentRecommend) getFragmentForPage(PageType.COMMUNITY);
        recommend.selectFirstTab();
        recommend.scrollTopAndRefresh();
    }

    /** Opens the "Mine" drawer. */
    public void goFragmentSetting() {
        // Both refreshes run on every opening, so the drawer's counters are fetched again each
        // time.
        drawer.openDrawer(settingPanel);
        refreshMsgCount();
        refreshMyInfo();
    }

    public void closeDrawer() {
        // drawer is null before onCreateView, so early callbacks do nothing here.
        if (drawer != null) {
            drawer.closeDrawer(settingPanel);
        }
    }

    /**
     * The add menu under the add tab: connect a camera (with hasConnectDevice), publish a photo or
     * a video.
     */
    public void showAddMenu(boolean hasConnectDevice) {
        // A new popup is built on each call and anchored to the add tab.
        addMenu = new MainMenuPopup(getContext(), hasConnectDevice);
        addMenu.setAnchorView(addButton);
        addMenu.setOnMenuItemSelectedListener(new MainMenuPopup.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(int resourceId) {
                // Items are told apart by their string resource ids; the publish entries pass null
                // tag id and name, so those extras are null.
                if (resourceId == AppResources.StringRes.main_menu_connect_device) {
                    goFragmentCamera();
                } else if (resourceId == AppResources.StringRes.main_menu_publish_photo) {
                    publishPhoto(null, null);
                } else if (resourceId == AppResources.StringRes.main_menu_publish_video) {
                    publishVideo(null, null);
                }
            }
        });
        addMenu.showAt(0, 0);
    }

    public PageType getCurrentPage() {
        // An open drawer wins: with it open over the community page the result is SETTING.
        if (drawer != null && drawer.isDrawerOpen(settingPanel)) {
            return PageType.SETTING;
        }
        return currentPage;
    }

    public Fragment getCurrentFragment() {
        return getFragmentForPage(getCurrentPage());
    }

    public Fragment getFragmentForPage(PageType type) {
        // Null when not added, or for UNKNOWN, which no fragment is tagged with.
        if (!isAdded() || type == PageType.UNKNOWN) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag(type.name());
    }

    /** Shows the unread message count on the "Mine" page. */
    public void refreshMsgCount() {
        FragmentSetting setting = (FragmentSetting) getFragmentForPage(PageType.SETTING);
        if (setting != null) {
            // The count is a new, unfilled UnreadMsgCount, not one asked of the server.
            setting.setUnreadMsgCount(new UnreadMsgCount());
        }
    }

    /** The signed-in user's counters on the "Mine" page, from the server's /my/info. */
    public void refreshMyInfo() {
        // Signed out, or before the account manager exists, nothing is requested and the page
        // keeps its counters.
        if (AccountManager.getInstance() == null || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        new UserInfoTask(getContext()).run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int status, String error, JSONObject result) {
                // Looked up again in the callback, since the fragment may have been detached while
                // the request ran; the page is then null and the answer is dropped.
                FragmentSetting setting = (FragmentSetting) getFragmentForPage(PageType.SETTING);
                // Applied only when the transport status is 0 and the body's errcode is 0; a body
                // with no errcode also reads 0 through optInt.
                if (status == 0 && result != null && result.optInt("errcode") == 0 && setting != null) {
                    setting.setMyInfo(new Gson().fromJson(result.toString(), MyInfo.class));
                }
            }
        });
    }

    /** After a logout: the counts of the signed-out user. */
    public void resetUnreadMsgCount() {
        refreshMsgCount();
    }

    /** Back closes the open drawer; other keys go to the page shown. */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // With the drawer open over the camera page, Back only closes the drawer and the camera
        // page never sees the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && drawer != null && drawer.isDrawerOpen(settingPanel)) {
            closeDrawer();
            return true;
        }
        Fragment fg = getCurrentFragment();
        // A null page, or one that is not a LazyFragment, gives false.
        return fg instanceof LazyFragment && ((LazyFragment) fg).handleKeyEvent(keyCode, event);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        Fragment fg = getCurrentFragment();
        return fg instanceof LazyFragment && ((LazyFragment) fg).handleTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Cleared only if still this instance, so a newer FragmentMain that has registered stays
        // hooked up.
        if (Constants2.mainPageListener == this) {
            Constants2.mainPageListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void publishPhoto(String tagId, String tagName) {
        Intent intent = new Intent(getContext(), ActivityLocalPhoto.class);
        // The tag travels as a channel id and name; from the add menu both are null.
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", tagId);
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", tagName);
        startActivity(intent);
    }

    @Override
    public void publishVideo(String tagId, String tagName) {
        // Started by action string rather than by class, so whichever activity declares that
        // action receives it.
        Intent intent = new Intent("com.qihoo.dr.ShareVideo.action.ActivityLocalVideo");
        intent.putExtra("ARG_TAG_ID", tagId);
        intent.putExtra("ARG_TAG_NAME", tagName);
        startActivity(intent);
    }

    @Override
    public void startIReport() {
        startActivity(new Intent(getContext(), InformWebViewActivity.class));
    }

    @Override
    public void openSignIn() {
        new SignInHelper().startSignIn(getActivity());
    }

    @Override
    public void openCommunityHome() {
        goFragmentCommunity();
    }

    @Override
    public void refreshHomeData() {
        refreshMsgCount();
    }

    @Override
    public void onLoginRequired() {
        AccountManager am = AccountManager.getInstance();
        if (am != null) {
            am.login(getActivity());
        }
    }

    /** The feed's pages load while laid out behind the camera page too; the tabs set the page. */
    @Override
    public void onRealVisible() {
        AppLog.warn(TAG, "onRealVisible");
    }

    /** The phone joined a camera's Wi-Fi while the community page shows: the camera page takes over. */
    @Override
    public void onCarWifiDetected() {
        // Goes through goFragmentCamera, which also closes the drawer if open.
        goFragmentCamera();
    }

    @Override
    public void onNetworkError() {
        ToastUtil.showToastById(getContext(), R.string.network_error_message_no_network);
    }

    /** The camera went away under a list: the camera page shows its unconnected state. */
    @Override
    public void notifyDisconnected() {
        // Same switch as onCarWifiDetected: drawer closed, camera page shown.
        goFragmentCamera();
    }

    @Override
    public void markNoMoreComments() {
        AppLog.warn(TAG, "markNoMoreComments");
    }

    /** The community requests carry no common tag to cancel them by; their answers are dropped by their pages. */
    @Override
    public void cancelAll() {
        AppLog.warn(TAG, "cancelAll");
    }
}
