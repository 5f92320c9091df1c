/*
 * Offers a bottom option popup for one share: copy a link and description to the clipboard, delete
 * the share, or cancel. The caller sets the share item and an optional result listener before
 * show(). show rebuilds the description helper and decides whether delete is visible, so both
 * depend on the item set at that moment. Deletion runs asynchronously through a ShareServerImpl
 * created on the first delete tap. Its callback notifies the listener, dismisses and broadcasts on
 * success, and shows toasts only when no listener is set.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.drive.DrAccount;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.community.share2.DescriptionOnlyShareContent;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.List;

public class SharePopup extends OptionPopupWindow implements View.OnClickListener {

    private static final int LAYOUT_ID = AppResources.CommunityLayoutRes.popup_share;
    // States
    private ShareItem shareItem;
    // Helpers
    private ShareServerImpl.ShareCallback resultListener;
    // Views
    private View copyUrlView;
    private View deleteView;
    private View cancelView;
    private DescriptionOnlyShareContent shareMessageBuilder;
    /**
     * Read once when the popup is constructed, so isSelfShare does not see an account change made
     * after creation.
     */
    private String currentUserId = DrAccount.AccountManager.getInstance().getQid();
    /**
     * Stays true in this class, so delete visibility depends only on whether the share belongs to
     * the current user.
     */
    private boolean allowDelete = true;

    protected SharePopup(Activity activity, int layout) {
        super(activity, layout);
    }

    public static SharePopup create(Activity activity) {
        return new SharePopup(activity, LAYOUT_ID);
    }

    public SharePopup setShareItem(ShareItem shareItem) {
        this.shareItem = shareItem;
        return this;
    }

    public SharePopup setResultListener(ShareServerImpl.ShareCallback listener) {
        this.resultListener = listener;
        return this;
    }

    @Override
    public void bindOptions() {
        this.copyUrlView = findChildView(AppResources.ViewIds.tv_copyUrl);
        this.copyUrlView.setOnClickListener(this);

        this.deleteView = findChildView(AppResources.ViewIds.tv_delete);
        this.deleteView.setOnClickListener(this);

        this.cancelView = findChildView(AppResources.ViewIds.btn_cancel);
        this.cancelView.setOnClickListener(this);
    }

    /**
     * Runs on every show, so a new share item set between shows updates both the description
     * builder and the delete option.
     */
    private void setupPopup() {
        String userName = shareItem.getNickName();
        // `isSelfShare()` is true only when the share's `qid` equals the signed-in account
        // id.
        shareMessageBuilder = new DescriptionOnlyShareContent(activity, isSelfShare(), userName);

        if (allowDelete && isSelfShare()) {
            this.deleteView.setVisibility(View.VISIBLE);
        } else {
            this.deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(View parent) {
        setupPopup();
        super.show(parent);
    }

    private boolean isSelfShare() {
        // With no signed-in id, no share counts as the user's own, so delete stays hidden.
        if (TextUtils.isEmpty(currentUserId)) {
            return false;
        }

        return currentUserId.equals(shareItem.qid);
    }


    @Override
    public void onClick(View view) {
        // Taps that `CommonUtils.isDoubleClick()` flags are dropped, so one quick double tap cannot
        // send two delete requests.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == AppResources.ViewIds.tv_copyUrl) {
            copyShareUrl();
        } else if (id == AppResources.ViewIds.tv_delete) {
            deleteShare();
        } else if (id == AppResources.ViewIds.btn_cancel) {
            dismiss();
        }
    }

	private void copyShareUrl() {

        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip, labelled "ShareUrl", holds text built from the share message and its URL; the
        // confirmation toast follows at once.
        clip.setPrimaryClip(ClipData.newPlainText("ShareUrl", shareMessageBuilder.buildDescription(shareItem.getMessage(), buildShareUrl())));
        ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.share_copy_url_tips));
    }

    private String buildShareUrl() {
        // For example, id 42 gives "/share/h5/detail/42". That path and `Constants2.wapHost` are
        // passed to `CommonUtils.getHttpsUrl`.
        final String shareUrl = "/share/h5/detail/" + shareItem.id;
        return CommonUtils.getHttpsUrl(Constants2.wapHost, shareUrl);
    }

	/**
	 * Built on the first delete tap and reused afterwards, so all requests report to
	 * deleteCallback.
	 */
	private ShareServerImpl deleteManager;
	private ShareServerImpl.ShareCallback deleteCallback = new ShareServerImpl.ShareCallback() {
		
		@Override
		public void onPhotosResult(String token, List<ShareItem> items, int total) {
			
		}

		@Override
		public void onStatus(String path, int errorCode) {
            // Logs every delete outcome, success or failure, together with its path and code.
            AppLog.warn("SharePopup", "onDeleteMySharePhotoFinish path = " + path + " errorCode = " + errorCode);
			if (resultListener != null) {
				resultListener.onStatus(path, errorCode);
			}

			// An errorCode of 0 means the delete succeeded; with any other code the popup stays
			// open.
			if (errorCode == 0) {
				dismiss();

				// Receivers get a new ShareItem that carries only the deleted id.
				ShareItem share = new ShareItem();
				share.id = shareItem.id;
				BroadcastUtils.sendShareDeletedBroadcast(activity, share);

				// The tag-changed broadcast is also sent only for a share whose first tag has a
				// non-empty tag_id.
				if (shareItem.tags != null && shareItem.tags.size() > 0 && shareItem.tags.get(0) != null && !TextUtils.isEmpty(shareItem.tags.get(0).tag_id)) {
					BroadcastUtils.sendTagChangedBroadcast(activity);
				}
			}

			// When a listener is attached, the toasts are skipped and user feedback is left to the
			// listener.
			if (resultListener == null) {
				if (errorCode == 0) {
					ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.share_delete_sucess_tip));
				} else {
					ToastUtil.showToast(activity, activity.getString(AppResources.CommunityStringRes.share_delete_faild_tip));
				}
			}
		}

		@Override
		public void onPhotoShareResult(String filePath, String message, String resultId, String photoId, int code, int achieveAmount) {
			
		}

		@Override
		public void onProfileListResult(String path, List<ShareItem> items, int total, Object obj) {
			
		}
	};

    private void deleteShare() {
        if (deleteManager == null) {
            deleteManager = new ShareServerImpl(activity,null, deleteCallback);
        }
        // Sends the request for shareItem.id. The popup closes later, from onStatus, and only on
        // success.
        deleteManager.deleteShareAsync(shareItem.id);
    }
}
