/*
 * Inflates and drives a header for a full-screen dialog. It shows an avatar, a nickname and a
 * share count, plus a fading overlay and a title bar that can each be shown or hidden. The
 * constructor inflates the given layout and looks up every child view at once, so the other
 * methods assume those ids exist in it. The back button closes the host dialog, and when the
 * dialog sits in ActivityOtherSharePhoto it finishes that activity too.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;

public class ShareHeaderView {
    private View headerLayout;
    private View titleView;

    private View rootView;
    private View alphaView;
    private View titleLayout;

    private Context context;
    /**
     * Public, and kept in step with the count label by setShareCount; decrementShareCount reads
     * and lowers it.
     */
    public int shareCount;

    private SimpleDraweeView headImage;
    private TextView accountName;
    private TextView shareCountView;
    private FullScreenDialogFragment host;

    public ShareHeaderView(Context ctx, int layoutId, FullScreenDialogFragment host) {
        this.context = ctx;
        // Inflated without a parent and not attached here; getRootView() hands it to whoever
        // places it.
        rootView = LayoutInflater.from(ctx).inflate(layoutId, null);
        this.host = host;
        bindViews();
    }

    public void bindAccount(String head, String name) {

        accountName.setText(CommonUtils.keepNickname(name));

        if (!TextUtils.isEmpty(head)) {

            // Values starting with "http" load as network URIs, and anything else is converted
            // from a local file path by FrescoUtils.toFileUri. A null or empty head leaves the
            // current image in place.
            Uri headUri = head.startsWith("http") ? Uri.parse(head) : FrescoUtils.toFileUri(head);
            headImage.setImageURI(headUri);
        }
    }

    public void setShareCount(int count) {

        this.shareCount = count;
        this.shareCountView.setText(context.getString(AppResources.CommunityStringRes.share_header_count, count));
    }

    /**
     * Never goes below zero: at 0 the call does nothing and the label is not redrawn. For example,
     * a count of 3 becomes 2, and the label is reformatted with 2.
     */
    public void decrementShareCount() {
        if (shareCount > 0) {
            shareCount--;
            setShareCount(shareCount);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns 0 instead of failing when there is no root view; getRootHeight does the same.
     */
    public int getRootTop() {
        if (rootView != null) {
            return rootView.getTop();
        }

        return 0;

    }

    public void setAlpha(float alpha) {
        if (alphaView != null) {
            alphaView.setAlpha(alpha);
        }
    }

    public int getRootHeight() {
        if (rootView != null) {
            return rootView.getHeight();
        } else {
            return 0;
        }
    }

    public View findView(int resId) {
        return rootView.findViewById(resId);
    }

    private void bindViews() {
        headImage = (SimpleDraweeView) findView(AppResources.ViewIds.account_head_image);
        accountName = (TextView) findView(AppResources.ViewIds.accout_name);
        shareCountView = (TextView) findView(AppResources.ViewIds.share_count);

        alphaView = findView(AppResources.ViewIds.alphaView);
        headerLayout = findView(AppResources.ViewIds.headerLayout);

        titleLayout = findView(AppResources.ViewIds.titleLayout);
        titleView = findView(AppResources.ViewIds.title);
        findView(AppResources.ViewIds.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When the dialog is hosted by ActivityOtherSharePhoto, that activity is finished
            	// as well. With any other host, only the dialog goes away.
            	if(host.getActivity() instanceof ActivityOtherSharePhoto){
            		host.getActivity().finish();
            	}
                host.dismiss();
            }
        });
    }

    public void showHeader() {
        headerLayout.setVisibility(View.VISIBLE);
        // The title bar turns transparent whenever the header shows. hideHeader does not restore
        // any color.
        titleView.setBackgroundColor(context.getResources().getColor(AppResources.ColorRes.transparent));
    }

    public void hideHeader() {
        headerLayout.setVisibility(View.GONE);
    }

    public void showTitle() {
        titleLayout.setVisibility(View.VISIBLE);

    }

    public void hideTitle() {
        titleLayout.setVisibility(View.GONE);
    }


}
