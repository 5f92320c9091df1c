/*
 * Shows one shared photo with an optional description and tags, a second thumbnail, and actions to
 * load the full-size image and save it to the gallery. onCreate reads url, thumbUrl and thumbUrl2
 * from the intent, or Path, ThumbPath and PhotoID when both url and thumbUrl are null, and
 * getDisplayUrl picks what the main view shows. loadLargeImage loads the full image into the photo
 * view through loadCallback, which drives the progress text and showDownloadState. Tapping the
 * second thumbnail animates both views and then swaps thumbUrl and thumbUrl2. Landscape, or
 * ARG_PARAM_ONLY_LANDSCAPE, switches to full screen through setFullScreen, the only mode in which
 * the second thumbnail appears.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.StatusBarCompat;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.FrescoPhotoViewView;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.LoadCallback;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.view.flowlayout.FlowLayout;
import com.qihoo.dr.utils.view.flowlayout.TagAdapter;
import com.qihoo.dr.utils.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SharePhotoViewActivity extends ResultForwardActivity {

    private static final String LOG_TAG = "SharePhotoViewActivity";

    private String url = null;
    private String thumbUrl = null;
    private String thumbUrl2 = null;
    private String photoId = null;
    private String messageText;
    private ArrayList<String> tags;
    private boolean showDesc = false;
    private boolean disableDownload = false;
    private boolean onlyLandscape;
    private FrescoPhotoViewView photoView;
    private ThumbDraweeView thumbView;

    private LayoutInflater inflater;
    private TextView messageView;
    private TagFlowLayout tagLayout;
    private View titleBar;
    private View messageLayout;
    private View fullScreenBackButton;
    private TextView titleView;

    /**
     * True when only a thumbnail is known, with no full url and no photoId; there is nothing
     * larger to load, so the view-large button is hidden.
     */
    private boolean isThumbOnly() {
        return !TextUtils.isEmpty(thumbUrl) && TextUtils.isEmpty(url) && TextUtils.isEmpty(photoId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_photo_view);
        StatusBarCompat.setStatusBarColor2(this, getResources().getColor(R.color.status_bar_color));

        titleView = (TextView) findViewById(R.id.textTitle);

        titleBar = findViewById(R.id.titlebar);
        Intent mIntent = getIntent();
        if (mIntent != null) {

            boolean disableZoom = false;
            try {
                // 获取Intent传送过来的参数
                disableDownload = mIntent.getBooleanExtra("ARG_PARAM_DISABLE_DOWNLOAD", disableDownload);
                url = mIntent.getStringExtra("url");
                thumbUrl = mIntent.getStringExtra("thumbUrl");
                thumbUrl2 = mIntent.getStringExtra("thumbUrl2");

                // An empty primary thumbnail is replaced by the secondary one. Example: thumbUrl
                // empty and thumbUrl2 "b" gives thumbUrl "b" and thumbUrl2 "", so no second
                // thumbnail is shown.
                if (TextUtils.isEmpty(thumbUrl)) {
                    thumbUrl = thumbUrl2;
                    thumbUrl2 = "";
                }


                // The alternate keys are used only when both values are null. After the move
                // above, thumbUrl is null only if thumbUrl2 was null too.
                if (url == null && thumbUrl == null) {
                    url = mIntent.getStringExtra("Path");
                    thumbUrl = mIntent.getStringExtra("ThumbPath");
                    photoId = mIntent.getStringExtra("PhotoID");
                }
                messageText = mIntent.getStringExtra("message");
                tags = mIntent.getStringArrayListExtra("tag");
                showDesc = mIntent.getBooleanExtra("show_desc", false);
                onlyLandscape = mIntent.getBooleanExtra("ARG_PARAM_ONLY_LANDSCAPE", false);
                disableZoom = mIntent.getBooleanExtra("ARG_PARAM_DISABLE_ZOOM", false);

            } catch (Exception exception) {
                AppLog.warnWithTrace(LOG_TAG, "Intent ", exception);
            }
            AppLog.warn(LOG_TAG, "onCreate mStrUriThumb = " + thumbUrl + " mStrUriThumb2 = " + thumbUrl2);
            photoView = (FrescoPhotoViewView) findViewById(R.id.img_photo);

            if (disableZoom) {
                photoView.setZoomable(false);
            }

            if (photoView != null) {
                // getDisplayUrl never returns null, so Uri.parse always gets a string.
                photoView.setImageURI(Uri.parse(getDisplayUrl()));
            }
        }
        // The button is hidden when isGifPhoto is true (FrescoUtils.isOnDisk reports the full-size
        // path) or when only a thumbnail exists.
        int largeBtnVisibility = isGifPhoto() ? View.GONE : View.VISIBLE;
        largeBtnVisibility = isThumbOnly() ? View.GONE : largeBtnVisibility;
        findViewById(R.id.btn_view_large).setVisibility(largeBtnVisibility);

        findViewById(R.id.btn_view_large).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadLargeImage();
                    }
                });
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        View saveView = findViewById(R.id.btn_save);

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        // INVISIBLE rather than GONE keeps the save button's space in the layout.
        if (disableDownload) {
            saveView.setVisibility(View.INVISIBLE);
        } else {
            saveView.setVisibility(View.VISIBLE);
        }

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        messageLayout = findViewById(R.id.layout_message);

        if (messageLayout != null) {
            // With showDesc false the description stays GONE, because setFullScreen changes it
            // only when showDesc is true.
            messageLayout.setVisibility(showDesc ? View.VISIBLE : View.GONE);
        }
        messageView = (TextView) findViewById(R.id.textView_message);
        messageView.setText(messageText);
        tagLayout = (TagFlowLayout) findViewById(R.id.tag_list);
        tagLayout.setAdapter(new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                View view = inflater.inflate(R.layout.layout_tag_item, tagLayout, false);
                TextView textView = (TextView) view.findViewById(R.id.textView_tag);
                textView.setText(s);
                return view;
            }
        });

        fullScreenBackButton = findViewById(R.id.btn_back_full_screen);
        fullScreenBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        thumbView = (ThumbDraweeView) findViewById(R.id.img_photo2);
        if (!TextUtils.isEmpty(thumbUrl2)) {
            thumbView.setImageURI(Uri.parse(thumbUrl2));
        }
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchImage();
            }
        });
        Configuration mConfiguration = getResources().getConfiguration();  //获取设置的配置信息
        // This is also checked here because onResume only requests landscape later. With
        // onlyLandscape set, the page starts in full screen whatever the current orientation is.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE || onlyLandscape) { //横屏
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
            setFullScreen(true);
        }
        AppLog.info(LOG_TAG, "onCreate");

    }

    /**
     * Reloads both views from the current fields; the second view is left as it was when thumbUrl2
     * is empty.
     */
    private void refreshImages() {
        if (photoView != null) {
            photoView.setImageURI(Uri.parse(getDisplayUrl()));
        }
        if (!TextUtils.isEmpty(thumbUrl2)) {
            thumbView.setImageURI(Uri.parse(thumbUrl2));
        }
    }

    private void startEnterAnimation() {
        try {
            // Float division: a 200 px thumbnail and a 1000 px photo give 0.2, so the photo
            // shrinks to thumbnail size. The pivot is the view's right (1.0) top (0.0) corner, the
            // same as in switchImage.
            float scaleX = (float) thumbView.getWidth() / (float) photoView.getWidth();
            float scaleY = (float) thumbView.getHeight() / (float) photoView.getHeight();
            ScaleAnimation mAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mAnimation.setDuration(500);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            photoView.startAnimation(mAnimation);
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(LOG_TAG, "startImage1Animation", throwable);
        }
    }

    private void switchImage() {
        try {
            // The thumbnail grows toward the photo's size less 5 dp, pivoting on its top-right
            // corner, while startEnterAnimation shrinks the photo about the same corner, so the
            // two appear to trade places.
            float scaleX = (photoView.getWidth() - DensityUtils.dp2px(this, 5.0f)) / thumbView.getWidth();
            float scaleY = (photoView.getHeight() - DensityUtils.dp2px(this, 5.0f)) / thumbView.getHeight();
            ScaleAnimation mAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mAnimation.setDuration(500);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Both animations are cleared so the views return to their laid-out size
                    // before the swapped URLs are shown.
                    photoView.clearAnimation();
                    thumbView.clearAnimation();
                    swapImageUrls();
                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            thumbView.startAnimation(mAnimation);
            startEnterAnimation();
        } catch (Throwable throwable) {
            // If the animation setup throws, the swap still happens at once, without animation.
            AppLog.warnWithTrace(LOG_TAG, "switchImage", throwable);
            photoView.clearAnimation();
            thumbView.clearAnimation();
            swapImageUrls();
        }

    }

    /**
     * Swapping thumbUrl changes the main view only when getDisplayUrl falls through to thumbUrl,
     * that is, with no photoId and isGifPhoto false.
     */
    private void swapImageUrls() {
        String tmp = thumbUrl;
        thumbUrl = thumbUrl2;
        thumbUrl2 = tmp;
        refreshImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Requested before super.onResume; the check avoids requesting again when landscape is
        // already set.
        if (onlyLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();

        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_share_photo_view");
    }

    @Override
    public void onPause() {

        // The page end is reported before super.onPause, mirroring onResume, where the page starts
        // after super.onResume.
        StatAgentHelper.onPageEnd(this, "page_share_photo_view");
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean isGifPhoto() {
        // With a photoId, the path is the one getPhotoUrl builds with false as its second
        // argument, the same URL loadLargeImage loads; otherwise it is url. A null path gives
        // false.
        String path = photoId != null ? UserAgentUtils.getPhotoUrl(photoId, false) : url;
        if (path == null) {
            return false;
        }
        return FrescoUtils.isOnDisk(path);
    }

    String getDisplayUrl() {
        String displayUrl;
        // Example: with photoId set and isGifPhoto false this calls getPhotoUrl(photoId, true).
        // With no photoId and url reported on disk it shows url; otherwise it shows thumbUrl. A
        // null result becomes an empty string.
        if (photoId != null) {
            displayUrl = UserAgentUtils.getPhotoUrl(photoId, !isGifPhoto());
        } else if (isGifPhoto()) {
            displayUrl = url;
        } else {
            displayUrl = thumbUrl;
        }
        return null == displayUrl ? "" : displayUrl;
    }

    String getSavePath() {
        // The image-cache path of whatever is displayed now; saveImage copies that cached file.
        return FrescoUtils.getCachePath(getDisplayUrl());
    }


    void loadLargeImage() {
        // The button is disabled while the load runs. showDownloadState hides it on success and
        // re-enables it only on failure.
        findViewById(R.id.btn_view_large).setEnabled(false);
        if (photoId != null) {
            photoView.loadImageWithListener(Uri.parse(UserAgentUtils.getPhotoUrl(photoId, false)), loadCallback);
        } else if (TextUtils.isEmpty(url)) {
            loadCallback.onFailure();
        } else {
            photoView.loadImageWithListener(Uri.parse(url), loadCallback);
        }

        TextView progressView = (TextView) findViewById(R.id.text_progress);
        if (progressView != null) {
            progressView.setText("0%");
        }
    }

    /**
     * Created with the activity and shared by every loadLargeImage call.
     */
    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onResult(Bitmap bitmap) {
            showDownloadState(true);
        }

        @Override
        public void onProgress(float progress) {
            TextView progressView = (TextView) findViewById(R.id.text_progress);
            if (progressView != null) {
                // Progress is scaled by 99 and floored so the text never reads 100% before
                // onResult: 0.5 gives 49%, and 1.0 gives 99%.
                progressView.setText(String.valueOf((int) Math.floor(progress * 99)) + "%");
            }
        }

        @Override
        public void onFailure() {
            showDownloadState(false);
        }
    };

    private void showDownloadState(boolean result) {
        View btnView = findViewById(R.id.btn_view_large);
        TextView progressView = (TextView) findViewById(R.id.text_progress);
        if (progressView != null) {
            // On failure the progress text goes back to the download prompt.
            progressView.setText(result ? "100%" : getString(R.string.download_large_photo));
        }
        if (btnView == null) {
            return;
        }
        // Success hides the button with a fade-out, and failure re-enables it for another try. A
        // toast reports either outcome.
        if (result) {
            btnView.setVisibility(result ? View.GONE : View.VISIBLE);
            btnView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_fade_out));
        } else {
            btnView.setEnabled(true);
        }
        ToastUtil.showToast(this, getString(result ? R.string.download_large_photo_finished : R.string.download_large_photo_failed));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Landscape enters full screen and portrait leaves it; other orientation values change
        // nothing.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            if (titleBar != null) {
                titleBar.setVisibility(View.GONE);
            }
            setFullScreen(true);
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
            setFullScreen(false);
        }


    }

    private void saveImage() {
        boolean success = false;
        String path = getSavePath();
        File src;
        // Saving needs the cached file to exist. A null, empty or missing path skips the copy and
        // shows the failure toast.
        if (path != null && !path.isEmpty() && ((src = new File(path)).exists())) {

            // The copy in the DCIM directory is named by a timestamp down to milliseconds in the
            // default locale, with a .jpg suffix whatever the cached format is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault());
            String destFile = DirectoryConfig.getInstance().getDcimDir()
                    + dateFormat.format(new Date()) + ".jpg";

            success = FileUtil.copyFile(src, new File(destFile));
            if (success) {
                // The gallery update and the media-scan broadcast run only after a successful
                // copy.
                ImageUtil.updateGallery(this, destFile);
            }
        }
        if (success) {
            BroadcastUtils.notifyMediaScan(this);
        }
        ToastUtil.showToast(this, getString(success ? R.string.ID_savephototomobile_ok : R.string.ID_FileSaveNG));
    }

    /**
     * Full screen hides the status bar, sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS, hides the
     * description, tags and message, and shows the full-screen back button; the second thumbnail
     * appears only when thumbUrl2 is non-empty. Leaving full screen reverses these steps and
     * always hides the thumbnail.
     */
    private void setFullScreen(boolean fullScreen) {
        StatusBarCompat.setStatusBarVisible(this, !fullScreen);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (fullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (messageLayout != null && showDesc) {
                messageLayout.setVisibility(View.GONE);
            }
            tagLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            fullScreenBackButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(thumbUrl2)) {
                thumbView.setVisibility(View.VISIBLE);
            }
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (messageLayout != null && showDesc) {
                messageLayout.setVisibility(View.VISIBLE);
            }
            tagLayout.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            fullScreenBackButton.setVisibility(View.GONE);
            thumbView.setVisibility(View.GONE);
        }
    }
}
