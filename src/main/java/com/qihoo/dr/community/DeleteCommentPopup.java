/*
 * A popup over the comment-delete layout, built through create(); it binds no options and its
 * click handler reacts to no view id.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.view.View;

public class DeleteCommentPopup extends OptionPopupWindow implements View.OnClickListener{

	private static final int LAYOUT_ID = AppResources.CommunityLayoutRes.popup_comment_delete;
	
	protected DeleteCommentPopup(Activity activity, int layoutId) {
		super(activity, layoutId);
	}

	public static DeleteCommentPopup create(Activity activity) {
		return new DeleteCommentPopup(activity, LAYOUT_ID);
	}

	@Override
	public void bindOptions() {
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    default:
			break;
		}
	}
}
