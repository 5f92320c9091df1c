/*
 * Full-screen dialog that previews a saved video or photo before sharing. setShareItem must be
 * called before the first show, because onCreate reads the item once through updateContent.
 * isVideoShare decides whether the player or the thumbnail is shown, and the same test picks the
 * listener method in notifyShare. dismiss stops playback before closing.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.community.ShareVideoPlayerView;
import com.qihoo.dr.community.pojo.ShareVideoItem;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;

public class ShareVideoDialog extends Dialog implements DialogInterface.OnKeyListener {
    private Context context;
    private TextView confirmButton;

    private ShareVideoPlayerView mPlayerView;

    private ShareVideoItem shareItem;
    private ThumbDraweeView imageView;
    private ShareActionListener listener;

    /**
     * Returns this so calls to setListener and setShareItem can be chained before show.
     */
    public ShareVideoDialog setListener(ShareActionListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareVideoDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(window, null, false);

        setContentView(R.layout.dialog_video_share);
        initViews();
        updateContent();
    }

    private void initViews() {
        setOnKeyListener(this);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        confirmButton = (TextView) findViewById(R.id.btn_share);

        mPlayerView = (ShareVideoPlayerView) findViewById(R.id.share_video_player_view);
        // The embedded player is kept in the dialog, with its full-screen control hidden and
        // switching turned off.
        mPlayerView.hideFullScreenButton();
        mPlayerView.setCanFullScreen(false);

        imageView = (ThumbDraweeView) findViewById(R.id.img_share);
    }

    private void updateContent() {
        // With no item, the views keep their layout defaults and the confirm button gets no click
        // listener at all.
        if (shareItem == null) {
            return;
        }


        TextView tipsView = (TextView)findViewById(R.id.share_tips);

        if (isVideoShare()) {
            // The item is stored as the player's tag before bindData is called.
            mPlayerView.setTag(shareItem);
            mPlayerView.bindData(shareItem, null);
            mPlayerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            if (CommonUtils.isInternational(context)) {
                tipsView.setText(R.string.camera_rec_video_success);
            } else {
                tipsView.setText(R.string.video_share_dialog_tips);
            }
        } else {
            if (shareItem.photoPath != null) {
                // The size passed in uses the view's current width and 0 for the height; if
                // photoPath is null, no image is set.
                imageView.setImageURIWithSize(FrescoUtils.toFileUri(shareItem.photoPath), imageView.getWidth(), 0);
            }
            mPlayerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (CommonUtils.isInternational(context)) {
                tipsView.setText(R.string.ID_savephototomobile_ok);
            } else {
                tipsView.setText(R.string.video_share_dialog_tips_photo);
            }
        }

        // When CommonUtils.isInternational is true, the button only closes the dialog; the listener
        // is notified only on the other branch.
        if (CommonUtils.isInternational(context)) {
            confirmButton.setText(R.string.ID_OK);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyShare();
                    dismiss();
                }
            });
        }
    }

    /**
     * Calls shareVideo with video_url or sharePhoto with photoPath, using the same isVideoShare
     * test as updateContent; nothing happens if the item or the listener is null.
     */
    private void notifyShare() {
        if (shareItem == null) {
            return;
        }
        if (listener != null) {
            if (isVideoShare())
                listener.shareVideo(shareItem.video_url);
            else
                listener.sharePhoto(shareItem.photoPath);
        }
    }

    /**
     * True when video_url is non-empty or the item is a quick video. For example, an empty
     * video_url with isQuickVideo true still counts as a video; a null item counts as a photo.
     */
    public boolean isVideoShare() {
        return shareItem == null ? false : (!TextUtils.isEmpty(shareItem.video_url) || shareItem.isQuickVideo());
    }

    public interface ShareActionListener {
        void sharePhoto(String url);

        void shareVideo(String url);
    }


    public ShareVideoDialog setShareItem(ShareVideoItem item) {
        shareItem = item;
        return this;
    }

    @Override
    public void dismiss() {
        // Playback is stopped first so it does not go on after the window closes; the player is
        // null if the dialog was never created.
        if (mPlayerView != null) {
            mPlayerView.stopPlayback();
        }
        super.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        // Both branches return false, so the back key is never consumed here and the dialog's
        // default handling still applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
            return false;
        }
        return false;
    }
}
