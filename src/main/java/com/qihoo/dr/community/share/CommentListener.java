package com.qihoo.dr.community.share;

import com.qihoo.dr.community.pojo.DeleteCommentResult;
import com.qihoo.dr.community.pojo.JavaBean.PhotoDetail;
import com.qihoo.dr.community.pojo.SendCommentResult;

/**
 * Told the results of the post detail and comment calls, on the main thread.
 */
public interface CommentListener {
	/** The share's detail with a page of its comments. */
	void onPhotoDetail(PhotoDetail detail);

	/** The detail could not be had; the server's code. */
	void onErrorCode(int errorCode);

	/** A comment was sent, or not (null when the request failed). */
	void onSendResult(SendCommentResult result);

	/** A comment was deleted, or not (null when the request failed). */
	void onDeleteResult(DeleteCommentResult result, String commentId);
}
