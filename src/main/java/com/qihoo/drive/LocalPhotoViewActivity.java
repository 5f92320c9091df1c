/*
 * Shows one photo, or a swipeable list of local photos, full screen, with delete, save-to-gallery
 * and share actions. onCreate reads the intent extras through parseIntent and shows a thumbnail
 * placeholder. It then builds the real views in initViews, either at once or when the
 * shared-element enter transition ends. The application's photo list is fetched only when sharing
 * is enabled; when that list is present a ViewPager pages through it, otherwise a single
 * FrescoPhotoViewView shows currentPath or the thumbnail. Sharing needs a login: a local receiver
 * sets shareOnResume after login, onResume restarts the share, and the editor's result for request
 * 0x103 opens the share popup. finish reports the last shown uri to the caller.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.qihoo.dr.ShareVideo.VideoUtils;
import com.qihoo.dr.community.ShareOptionPopup;
import com.qihoo.dr.community.share.Cancelable;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.pojo.LocalPhoto;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.FrescoPhotoViewView;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.LoadCallback;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.ui.IconButton;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.utils.ui.photoview.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class LocalPhotoViewActivity extends KeepScreenActivity implements NetworkReconnector.ReconnectCallback{
    /**
     * Fresco resize target passed to every setImagePath call here, so photos are decoded near 2340
     * by 1296 rather than at full resolution.
     */
    private static final ResizeOptions displayResizeOptions = new ResizeOptions(2340, 1296);

    private View downloadButton;
    /**
     * Taken from the application and shared with it; stays null when sharing is disabled or the
     * application holds no list, and then the single-view mode is used.
     */
    ArrayList<LocalPhoto> photoList;
    /**
     * Path of the photo on screen; deletion, sharing, downloading and the title all read it.
     */
    private String currentPath;
    /**
     * Mirrors currentPath after parsing, paging and deletion, but not when a download switches
     * currentPath to the cache file, so finish still reports the uri the user was viewing.
     */
    private String currentUri;
    HackyViewPager viewPager;
    FrescoPhotoViewView photoView;
    private TextView titleView;
    private View titleBar;
    private IconButton shareButton;
    PhotoPagerAdapter pagerAdapter;
    /**
     * Reset by shareCurrentPhoto and set by doShare just before the popup appears; the back button
     * reads it to choose the result code.
     */
    private boolean shareInProgress;
    /**
     * Set by loginReceiver once a login succeeds; consumed by onResume or
     * onReconnectNetworkSuccess and cleared in onStop.
     */
    private boolean shareOnResume = false;
    private TextLoadingDialog loadingDialog;
    private boolean onlinePhoto = false;
    private boolean shareDisabled = false;
    private String tagName, tagId;
    private ThumbDraweeView thumbPreview;
    private String thumbnailPath;
    private NetworkReconnector requestHandle;
    private ShareOptionPopup sharePopup;
    /**
     * Guards initViews against running more than once from the transition listener.
     */
    private boolean transitionDone;
    private Cancelable sharePhotoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Shared-element transitions exist only from Lollipop on; the same inflated transition is
        // used for both entering and returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setSharedElementsUseOverlay(true);

            Transition changeClipBounds = TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform);
            window.setSharedElementEnterTransition(changeClipBounds);
            window.setSharedElementReturnTransition(changeClipBounds);
        }

        setContentView(R.layout.activity_local_photo_view);
        CommonUtils.setStatusBarBgTransparent(getWindow(),this,false);
        // Without an intent the layout is shown but nothing is parsed or wired.
        if (getIntent() == null) {
            return;
        }

        // Must run before the thumbnail is set, because the thumbnail is loaded from currentPath.
        parseIntent(getIntent());


        thumbPreview = (ThumbDraweeView) findViewById(R.id.thumb_preview);
        // The thumbnail stands in for the photo until the full image is shown; hideThumbRunnable
        // then hides it.
        thumbPreview.setImageURI(FrescoUtils.toFileUri(currentPath));
        if (!shareDisabled) {
            photoList = DrApplication.getInstance().getLocalPhotos();
        }

        shareButton = (IconButton) findViewById(R.id.btn_share_to_my_frends);
        // Nulling the field makes every later step treat sharing as absent: no click listener is
        // set, the popup is never anchored, and rotation leaves the button alone.
        if(CommonUtils.isInternational(this) || shareDisabled){
            shareButton.setVisibility(View.GONE);
            shareButton = null;
        }else{
            shareButton.setVisibility(View.VISIBLE);
        }

        // With the animation requested, view setup waits until the thumbnail has finished its
        // enter animation.
        if (needSharedElementAnim && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    AppLog.warn("Hello", "-getSharedElementEnterTransition----------------------onTransitionEnd");
                    // The listener sits on the transition object that is also the return
                    // transition, so onTransitionEnd can fire again on exit; the flag keeps
                    // initViews to a single run.
                    if (!transitionDone) {
                        transitionDone = true;

                        initViews();
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        } else {
            // No animation runs, so the thumbnail is hidden at once and the views are built
            // synchronously.
            thumbPreview.setVisibility(View.INVISIBLE);
            initViews();
        }
    }

    /**
     * Reports RESULT_OK, or 2 after the back button following a fast share, with the uri shown
     * last. This replaces any result set before finishing, including RESULT_CANCELED from initViews.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("RESULT_ARG_CURRENT_URI", currentUri);
        setResult(finishResult, intent);
        super.finish();
    }

    private boolean needSharedElementAnim;
    /**
     * Stays RESULT_OK unless the back button is pressed after a fast share reached the popup,
     * which sets 2.
     */
    private int finishResult = Activity.RESULT_OK;

    private void initViews() {
        AppLog.warn("LocalPhotoViewActivity", "init mPhotoPathList = " + photoList);
        // Pager mode when a photo list exists, single-view mode otherwise.
        if (photoList != null) {

            pagerAdapter = new PhotoPagerAdapter();
            viewPager = (HackyViewPager) findViewById(R.id.image_view_pager);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps currentPath and currentUri in step with the visible page, since
                    // deletion and sharing act on currentPath.
                    currentPath = photoList.get(position).getPath();
                    currentUri = currentPath;
                    updateTitle();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Case-insensitive linear search for the starting page. If no entry matches, index
            // ends equal to the list size and ViewPager clamps it to the last page; for example 3
            // photos give index 3 and page 2 is shown.
            int index = 0;
            for (LocalPhoto photo : photoList) {
                if (currentPath.equalsIgnoreCase(photo.getPath())) {
                    break;
                }

                index++;
            }

            viewPager.setCurrentItem(index);
        } else {
            photoView = (FrescoPhotoViewView) findViewById(R.id.image_local_photo);
            photoView.setVisibility(View.VISIBLE);

            // Passing hideThumbRunnable hides the placeholder once the image has been set.
            showImage(hideThumbRunnable);
        }

        AppLog.warn("LocalPhotoViewActivity", "onCreate");
        initToolbar();

        downloadButton = findViewById(R.id.btn_download);
        // The button is visible only for online photos, but its listener is attached in every
        // case.
        if (downloadButton != null) {
            if (onlinePhoto) {
                downloadButton.setVisibility(View.VISIBLE);
            }
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPhoto(v);
                }
            });
        }

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops a second tap that lands too soon after the first, so the editor is not
                    // opened twice.
                    if(CommonUtils.isDoubleClick())return;
                    shareCurrentPhoto();
                }
            });
        }

        // Starting in landscape gets the same bar hiding and fullscreen that
        // onConfigurationChanged applies on rotation.
        int currentOrientation = getResources().getConfiguration().orientation;
        /*set  fullscreen when activity create and landscape*/
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
            if (downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }

            setFullscreen(true);
        }

        setResult(RESULT_CANCELED);
    }

    /**
     * Posting defers the visibility change to the thumbnail's message queue, so it runs on the
     * main thread whichever thread calls run.
     */
    private Runnable hideThumbRunnable = new Runnable() {
        @Override
        public void run() {
            if (thumbPreview != null) {
                thumbPreview.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbPreview.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    };

    /**
     * get intent data
     */
    private void parseIntent(Intent intent) {

        // If reading the extras throws, the exception is logged; fields set before the failure
        // keep their values and the rest keep their defaults.
        try {
            thumbnailPath = intent.getStringExtra("thumbnail_Path");
            currentPath = intent.getStringExtra("Path");
            currentUri = currentPath;
            fromFastShare = intent.getBooleanExtra("from_fast_share", false);
            shareDisabled = intent.getBooleanExtra("ARG_PARAM_NO_NEED_SHARE", false);
            tagName = intent.getStringExtra("ARG_TAG_NAME");
            tagId = intent.getStringExtra("ARG_TAG_ID");
            onlinePhoto = intent.getBooleanExtra("ARG_PARAM_ONLINE_PHOTO", false);
            // Controls whether onCreate waits for the shared-element transition before building
            // views.
            needSharedElementAnim = intent.getBooleanExtra("ARG_PARM_IS_NEED_ANIM", false);
            AppLog.warn("LocalPhotoViewActivity", "mThumbnailPath = " + thumbnailPath);
            AppLog.warn("LocalPhotoViewActivity", "mStrUri = " + currentPath);
        } catch (Exception e) {
            AppLog.warnWithTrace("LocalPhotoViewActivity", "Intent Exception:", e);
        }

    }


    private void initToolbar() {
        titleView = (TextView) findViewById(R.id.textTitle);
        titleBar = findViewById(R.id.titlebar);
        updateTitle();
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 2 is reported only when the viewer was opened from a fast share and the
                // share popup was reached; every other back press leaves finishResult as it was.
                if (fromFastShare && shareInProgress) {
                    finishResult = 2;
                    closeActivity();
                } else {
                    closeActivity();
                }
            }
        });

        // Deleting is hidden for fast-share and online photos, which are not local files to
        // remove.
        View deleteButton = findViewById(R.id.btn_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm();
                }
            });

            if (fromFastShare || onlinePhoto) {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    String downloadPath;

    /**
     * Works only in single-view mode. The saved file name is the DCIM directory string directly
     * followed by the current millisecond timestamp and .jpg, so that directory string must end
     * with a separator.
     */
    private void downloadPhoto(View button) {
        if (photoView != null) {
            String dir = DirectoryConfig.getInstance().getDcimDir();
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
            downloadPath = dir + new Date().getTime() + ".jpg";
            if (button != null) {
                // The button stays disabled until a failure re-enables it; on success it is hidden
                // instead.
                button.setEnabled(false);
            }
            showLoading(getString(R.string.photo_download_progress, 0));
            // Loads the photo through Fresco with downloadCallback attached; the file is then
            // copied from the Fresco cache, not fetched again.
            photoView.loadImageWithListener(Uri.parse(currentPath), downloadCallback);
        }
    }

    private void showLoading(String message) {
        View loading = findViewById(R.id.loading);
        TextView text = (TextView) findViewById(R.id.text_loading);
        if (text != null) {
            text.setText(message);
        }
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void updateProgress(int progress) {
        TextView text = (TextView) findViewById(R.id.text_loading);
        if (text != null) {
            text.setText(getString(R.string.photo_download_progress,
                progress));
        }
    }

    private void hideLoading() {
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    private LoadCallback downloadCallback = new LoadCallback() {

        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Bitmap result) {
            onDownloadResult(true);
        }

        @Override
        public void onProgress(float progress) {
            // Scaling by 99 and flooring keeps the overlay below 100 until the copy succeeds; a
            // progress of 0.5 shows 49.
            updateProgress((int) Math.floor(99 * progress));
        }

        @Override
        public void onFailure() {
            onDownloadResult(false);
        }
    };

    /**
     * On success copies the cached file to downloadPath, asks the gallery to index it and shows
     * the copy. If no file exists at downloadPath afterwards, it calls itself once with false,
     * which re-enables the button, reports failure and clears downloadPath. The outer call then
     * returns at once.
     */
    private void onDownloadResult(boolean success) {
        if (success) {
            String path = FrescoUtils.getCachePath(currentPath);
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                FileUtil.copyFile(file, new File(downloadPath));
                ImageUtil.updateGallery(this, downloadPath);
                // From here on, actions on this photo use the local cache file; currentUri keeps
                // the original uri.
                currentPath = path;
            }
            if (!new File(downloadPath).isFile()) {
                onDownloadResult(false);
                return;
            }
            photoView.setImagePath(downloadPath, displayResizeOptions, null);
            updateProgress(100);
            if (downloadButton != null) {
                // success is true in this branch, so the button is always hidden here.
                downloadButton.setVisibility(success ? View.GONE : View.VISIBLE);
            }
        } else {
            if (downloadButton != null) {
                downloadButton.setEnabled(true);
            }
        }
        hideLoading();
        // Reports the outcome to the user through the application, saved or failed.
        DrApplication.getInstance().saveCacheCode(
            success ? R.string.ID_FileSaveOK : R.string.ID_FileSaveFail);
        downloadPath = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A share left pending by a login restarts here. Only otherwise is the orientation lock
        // from onConfigurationChanged released.
        if (shareOnResume) {
            shareOnResume = false;
            shareCurrentPhoto();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_local_photo_view");
    }

    @Override
    public void onPause() {
        // Leaving the screen hides the download overlay and stops any network reconnect attempt.
        hideLoading();
        releaseRequest();

        StatAgentHelper.onPageEnd(this, "page_local_photo_view");
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (photoList != null) {
            photoList = null;
        }

        // Clears the application's shared list so a later viewer does not reuse it, and drops the
        // login receiver in case no login broadcast arrived.
        DrApplication.getInstance().setLocalPhotos(null);
        BroadcastUtils.unregisterLocalReceiver(this, loginReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Only drops a pending share flagged before stopping; a login broadcast that arrives while
        // stopped sets the flag again and onResume then acts on it.
        shareOnResume = false;
        DrApplication.releaseCacheHelper();
        DrApplication.getInstance().disconnectCameraIfInBackground();
        // Cancels any running share task, stops reconnecting and closes the loading dialog.
        cleanupShare();
        super.onStop();
    }

    /**
     * Online photos go through setImageURI: the full currentPath when the current camera is an
     * intelligence camera, the thumbnail otherwise, and the listener runs only if that uri is
     * non-empty. Local photos go through setImagePath, which receives the listener.
     */
    void showImage(Runnable listener) {
        if (photoView != null) {
            if (onlinePhoto) {
                if (DrApplication.getInstance().isCurrentCameraIntelligence()) {
                    AppLog.warn("LocalPhotoViewActivity", "showImage mStrUri = " + currentPath);
                    if (!TextUtils.isEmpty(currentPath)) {
                        photoView.setImageURI(Uri.parse(currentPath));

                        if (listener != null) {
                            listener.run();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        photoView.setImageURI(Uri.parse(thumbnailPath));

                        if (listener != null) {
                            listener.run();
                        }
                    }
                }
            } else {
                photoView.setImagePath(currentPath,
                    displayResizeOptions, listener);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // While the loading dialog is up, rotation is forced back to portrait and the bars are
            // left as they are; onResume later releases the lock.
            if (isDialogShowing()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
            /* hide the bars when fullscreen */
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }

            if (downloadButton != null) {
                downloadButton.setVisibility(View.GONE);
            }

            setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            /*show bars when change to portrait */
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }

            // A non-null shareButton already means sharing is enabled, since onCreate nulls it
            // otherwise.
            if (shareButton != null && !shareDisabled) {
                shareButton.setVisibility(View.VISIBLE);
            }

            // Matches onCreate: only online photos show the download button.
            if (downloadButton != null && onlinePhoto) {
                downloadButton.setVisibility(View.VISIBLE);
            }

            setFullscreen(false);
        }
    }

    private boolean isDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }


    /**
     * Creates a new FrescoPhotoViewView for each page. Returning POSITION_NONE forces every page
     * to be rebuilt on notifyDataSetChanged, which deletion needs so pages show the shifted
     * photos.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        public PhotoPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            if (photoList == null) {
                return 0;
            }

            return photoList.size();
        }

        public View createPhotoView(ViewGroup parent, int position) {
            FrescoPhotoViewView photoView = new FrescoPhotoViewView(parent.getContext());
            // Each page hides the shared thumbnail placeholder once its image is set.
            photoView.setImagePath(photoList.get(position).getPath(), displayResizeOptions, hideThumbRunnable);
            photoView.setFocusableInTouchMode(true);

            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // Triggers item re-creation when calling
            // notifyDataSetChanged.
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void showDeleteConfirm() {
        DialogUtils.confirm(this, R.string.delete_single_photo_conform,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs before the dialog is dismissed, so closing the activity
                        // from deleteCurrentPhoto may happen with the dialog still open.
                        deleteCurrentPhoto();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Single-view mode deletes the file at currentPath and closes the viewer. Pager mode removes
     * the matching list entry, deletes its file if it exists, and moves on to a neighbouring
     * photo.
     */
    private void deleteCurrentPhoto() {
        if (photoList == null || photoList.size() == 0) {
            // Without a path there is nothing to delete.
            if (currentPath == null || currentPath.isEmpty()) {
                return;
            }

            File file = new File(currentPath);
            // A missing file leaves the viewer open and reports nothing; a failed delete shows an
            // error and keeps the viewer open.
            if (file.exists()) {
                if (!file.delete()) {
                    DrApplication.saveCacheCode(R.string.delete_file_fail);
                    return;
                }

                // Tells the media scanner the file is gone so galleries drop it.
                BroadcastUtils.sendMediaScan(this, currentPath);
                closeActivity();
                return;
            }

            return;
        }

        Iterator<LocalPhoto> it = photoList.iterator();
        while (it.hasNext()) {
            LocalPhoto photoBean = it.next();
            // Exact, case-sensitive match, unlike the case-insensitive search used to pick the
            // first page.
            if (!photoBean.getPath().equals(currentPath)) {
                continue;
            }

            File file = new File(currentPath);
            if (file.exists()) {
                if (!file.delete()) {
                    DrApplication.saveCacheCode(R.string.delete_file_fail);
                    return;
                }

                BroadcastUtils.sendMediaScan(this, currentPath);
            }

            // The entry is removed even if its file was already missing.
            it.remove();
            // After removal the pager stays on the same index, which now holds the following
            // photo. For example, deleting index 1 of 4 leaves 3 photos, and index 1 now shows the
            // former index 2, which is what it.next returns.
            if (it.hasNext()) {
                pagerAdapter.notifyDataSetChanged();
                currentPath = it.next().getPath();
                currentUri = currentPath;
                updateTitle();
            } else {
                if (photoList.size() > 0) {
                    pagerAdapter.notifyDataSetChanged();
                    // The removed photo was the last one, so the pager moves to the new last page.
                    // Deleting index 2 of 3 lands on index 1, and onPageSelected updates currentPath.
                    viewPager.setCurrentItem(photoList.size() - 1);
                } else {
                    //No more photos, exit viewer
                    closeActivity();
                }
            }
            // Only the first matching entry is handled; the iterator is not used again after the
            // list changes.
            break;
        }
    }

    /**
     * Shows the part after the last slash of VideoUtils.toLocalPath(currentPath); "a/b/c.jpg"
     * gives "c.jpg", and a null or empty path gives an empty title.
     */
    private void updateTitle() {
        if (titleView != null) {
            String title = "";
            if (currentPath != null && !currentPath.isEmpty()) {
                title = VideoUtils.toLocalPath(currentPath);
                int index = title.lastIndexOf("/");
                if (index != -1) {
                    title = title.substring(index + 1, title.length());
                }
            }
            titleView.setText(title);
        }
    }

    /**
     * FLAG_FULLSCREEN is changed through the window attributes, while FLAG_LAYOUT_NO_LIMITS is
     * added or cleared with addFlags and clearFlags.
     */
    private void setFullscreen(boolean isFullscreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private boolean fromFastShare;

    private void shareCurrentPhoto() {
        // Each new attempt starts as not in progress, so the back button reports 2 only after this
        // attempt reaches the popup.
        shareInProgress = false;
        sharePhoto();
    }

    private void releaseRequest() {
        if (requestHandle != null) {
            requestHandle.stop();
            requestHandle = null;
        }
    }

    /**
     * A logged-in user goes straight to the share editor. Otherwise leftover share state is
     * cleared and a login starts, and the login receiver brings the flow back through
     * shareOnResume.
     */
    private void sharePhoto() {
        DrAccount.AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (accountMgr == null) {
            AppLog.info("LocalPhotoViewActivity", "sharePhoto() accountMgr=null");
            return;
        }

        if (accountMgr.isLoggedIn()) {
            openShareEditor();
        } else {
            cleanupShare();
            requestLogin();
        }
    }

    private void openShareEditor() {
        Intent intent = new Intent(this, SharePhotoVideoContentEditActivity.class);
        intent.putExtra("ARG_IMAGE_URL", currentPath);
        intent.putExtra("ARG_TAG_NAME", tagName);
        intent.putExtra("ARG_TAG_ID", tagId);
        // Request code 0x103 is matched in onActivityResult to continue the share.
        startActivityForResult(intent, 0x103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful editor result continues; the extras become the message, tag values and
        // preselected share type.
        if (requestCode == 0x103 && resultCode == Activity.RESULT_OK) {
            String message = data.getStringExtra("RESULT_MESSAGE");
            String customTagName = data.getStringExtra("RESULT_ID");
            String customTagId = data.getStringExtra("RESULT_PHOTO_ID");
            ShareOptionPopup.ShareType shareType = (ShareOptionPopup.ShareType) data.getSerializableExtra(
                "RESULT_AUTO_SHARE_TYPE");
            AppLog.warn("LocalPhotoViewActivity", "onActivityResult autoShareType = " + shareType);
            // Passes 0, the one value handleShareResult turns into a share.
            handleShareResult(0, currentPath, message, customTagName, customTagId, shareType);
        }

        // Every result is also handed to QQSharer, whatever its request code.
        QQSharer.onActivityResult(this, requestCode, resultCode, data);
    }

    private void requestLogin() {
        loginAccount();
    }

    private void loginAccount() {
        DrAccount.AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        if (accountMgr == null) {
            return;
        }
        // Registered before the login starts so its broadcast is caught; the receiver unregisters
        // itself on the first broadcast.
        BroadcastUtils.registerLocalReceiver(this, loginReceiver);

        // The argument is true when car Wi-Fi is not enabled.
        DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
        accountMgr.login(this, false, true);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            BroadcastUtils.unregisterLocalReceiver(LocalPhotoViewActivity.this,
                    loginReceiver);

            DrAccount.AccountManager accountManager = DrApplication.getInstance().getAccountManager();
            if (accountManager == null) {
                return;
            }

            // A broadcast without a logged-in account leaves no pending share.
            if (!accountManager.isLoggedIn()) {
                return;
            }
            shareOnResume = true;
        }
    };

    private void cleanupShare() {
        if (sharePhotoTask != null) {
            // Cancels without interrupting, then forgets the task so onReconnectNetworkSuccess may
            // start a new share.
            sharePhotoTask.cancel(false);
            sharePhotoTask = null;
        }
        releaseRequest();
        dismissLoadingDialog();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void handleShareResult(int notUse, String path, String message, String tagName, String tagId,
        ShareOptionPopup.ShareType shareType) {
        // The editor step is finished, so no share task is pending any more.
        sharePhotoTask = null;

        if (notUse == 0) { // share
            doShare(path, message, tagName, tagId, shareType);
        }
    }

    private void doShare(String photoUrl, String message, String tagName, String tagId,
        ShareOptionPopup.ShareType shareType) {
        // Stops any reconnect before the popup opens, then marks the share as in progress.
        releaseRequest();

        shareInProgress = true;
        // Dismiss share progress dialog

        dismissLoadingDialog();
        showSharePopup(photoUrl, message, tagName, tagId, shareType);
    }

    private void showSharePopup(String photoUrl, String message, String tagName, String tagId,
        ShareOptionPopup.ShareType shareType) {
        DrAccount.AccountManager accountMgr = DrApplication.getInstance().getAccountManager();
        // The popup gets the signed-in user's id, or null without an account manager.
        String currentUserId = (accountMgr != null ? accountMgr.getUserId() : null);

        sharePopup = ShareOptionPopup.create(this, "TRANSACTION_COMMUNITY");
        // Builds the share item from the editor's values, with the viewer's own tagId as the last
        // argument; download, report and the enabled flag are turned off.
        sharePopup.setShareItem(ShareOptionPopup.buildShareItem(photoUrl, message, tagName, tagId, null,this.tagId))
            .setCurrentUserId(currentUserId).setTitle(R.string.share_option_title_alse).setEnabledFlag(false)
            .setSelectedShareType(shareType).setShowDownload(false).setShowReport(false)
            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (sharePopup != null) {
                        sharePopup = null;
                    }
                }
            });

        // Shown only when anchored to the share button; when that button is absent the popup is
        // built but not shown.
        if (shareButton != null) {
            sharePopup.show(shareButton);
        }
    }


    @Override
    public void onReconnectNetworkTimeout() {
        releaseRequest();
        dismissLoadingDialog();
        DrApplication.saveCacheCode(R.string.network_error_message_share_photo);
    }

    @Override
    public void onReconnectNetworkSuccess() {
        // Resumes sharing only if a login left a share pending and no share task exists.
        if (sharePhotoTask == null && shareOnResume) {
            shareOnResume = false;
            sharePhoto();
        }
    }

    @Override
    public void doDisconnectCamera() {
        DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.info("LocalPhotoViewActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppLog.info("LocalPhotoViewActivity", "onRestoreInstanceState");
    }

    private void closeActivity() {
        // On Lollipop and later, finishAfterTransition plays the return transition before
        // finishing, and that still goes through the overridden finish, so the result is set in
        // both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }
}
