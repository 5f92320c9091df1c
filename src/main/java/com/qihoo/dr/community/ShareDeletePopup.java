/*
 * Shows a two-button confirmation popup that deletes one share on the server and reports the
 * outcome. The caller builds it with create(), sets the share and optionally a result listener,
 * then shows it. bindOptions wires both buttons, and a delete tap starts an asynchronous request.
 * The shared deleteCallback then notifies the listener, closes the popup and broadcasts the
 * deletion on success, and shows a toast itself only when no listener is set.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.List;

public class ShareDeletePopup extends OptionPopupWindow implements View.OnClickListener {
    private static final int LAYOUT_ID = AppResources.CommunityLayoutRes.popup_share_delete;
    // States
    private ShareItem shareItem;
    /**
     * Optional. When set, it receives every delete status and takes over user feedback, so the
     * built-in toasts are skipped.
     */
    private ShareServerImpl.ShareCallback resultListener;

    // Views
    private View deleteButton;
    private View cancelButton;

    protected ShareDeletePopup(Activity activity, int layout) {
        super(activity, layout);
    }

    public static ShareDeletePopup create(Activity activity) {
        return new ShareDeletePopup(activity, LAYOUT_ID);
    }

    /**
     * Returns this so it can be chained after `create()`. Set it before the delete button is
     * tapped, because `deleteShare()` reads `shareItem.id`.
     */
    public ShareDeletePopup setShareItem(ShareItem shareItem) {
        this.shareItem = shareItem;
        return this;
    }

    public ShareDeletePopup setResultListener(ShareServerImpl.ShareCallback listener) {
        this.resultListener = listener;
        return this;
    }

    @Override
    public void bindOptions() {
        this.deleteButton = findChildView(AppResources.ViewIds.btn_delete);
        this.deleteButton.setOnClickListener(this);

        this.cancelButton = findChildView(AppResources.ViewIds.btn_cancel);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIds.btn_delete) {
            // delete
            deleteShare();
        } else if (id == AppResources.ViewIds.btn_cancel) {
            dismiss();
        }
    }

	/**
	 * Created on the first delete tap and reused for later taps, so every request reports to
	 * deleteCallback.
	 */
	private ShareServerImpl deleteManager;
	/**
	 * Only onStatus does any work; the photo, share and profile list results are left empty
	 * because this popup sends only delete requests.
	 */
	private ShareServerImpl.ShareCallback deleteCallback = new ShareServerImpl.ShareCallback() {
		
		@Override
		public void onPhotosResult(String token, List<ShareItem> items, int total) {
			
		}

		@Override
		public void onStatus(String path, int errorCode) {

			if (resultListener != null) {
				resultListener.onStatus(path, errorCode);
			}

			// An errorCode of 0 counts as success; any other value leaves the popup open.
			if (errorCode == 0) {
				dismiss();

				// Receivers get a new ShareItem that carries only the deleted id, not the full
				// item.
				ShareItem share = new ShareItem();
				share.id = shareItem.id;
				BroadcastUtils.sendShareDeletedBroadcast(activity, share);

				// The tag-changed broadcast also goes out only when the first tag exists and has a
				// non-empty tag_id; a null or empty tag list sends just the deletion broadcast.
				if (shareItem.tags != null && shareItem.tags.size() > 0 && shareItem.tags.get(0) != null && !TextUtils.isEmpty(shareItem.tags.get(0).tag_id)) {
					BroadcastUtils.sendTagChangedBroadcast(activity);
				}
			}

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
        // The request runs asynchronously, and the result arrives later through
        // deleteCallback.onStatus.
        deleteManager.deleteShareAsync(shareItem.id);
    }
}
