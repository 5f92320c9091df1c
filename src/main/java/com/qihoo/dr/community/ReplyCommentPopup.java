/*
 * A popup over the comment-reply layout, built through create(), carrying a replyOnly flag that
 * callers set and read back; it binds no options itself.
 */
package com.qihoo.dr.community;

import android.app.Activity;

public class ReplyCommentPopup extends OptionPopupWindow {

	private static final int LAYOUT_ID = AppResources.CommunityLayoutRes.popup_comment_reply;
	
	private boolean replyOnly;
	
	protected ReplyCommentPopup(Activity activity, int layoutId) {
		super(activity, layoutId);
	}

	public static ReplyCommentPopup create(Activity activity) {
		return new ReplyCommentPopup(activity, LAYOUT_ID);
	}
	
	public void setReplyOnly(boolean replyOnly) {
	    this.replyOnly = replyOnly;
	}

	@Override
	public void bindOptions() {
	} 

	public boolean isReplyOnly() {
	    return replyOnly;
	}
}
