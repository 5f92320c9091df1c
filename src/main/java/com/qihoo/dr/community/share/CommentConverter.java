/*
 * Builds a list comment for a just-sent comment from the server's reply to it, marking whether it
 * answers another comment and that it is not yet liked.
 */
package com.qihoo.dr.community.share;

import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.SendCommentResult;

/**
 * Makes the comment to show in the list from the server's reply to a sent comment.
 */
public class CommentConverter {

	public static Comment toComment(SendCommentResult result, String shareId, boolean isReply) {
		// result must not be null; its data may be, and then the comment carries only the share id
		// and the two flags.
		SendCommentResult.Data data = result.data;
		Comment comment = new Comment();
		comment.setShare_id(shareId);
		comment.setIs_reply(isReply ? "1" : "0");
		comment.setIs_like("0");
		if (data != null) {
			comment.setId(data.id);
			comment.setQid(data.qid);
			comment.setNickname(data.nickname);
			comment.setAvatar_id(data.avatar_id);
			comment.setAvatar_url(data.avatar_url);
			comment.setCreate_time(data.create_time);
			comment.setSystem_time(data.system_time);
			comment.setMessage(data.message);
			comment.vip = data.vip;
			comment.setReply_qid(data.reply_qid);
			comment.setReply_nickname(data.reply_nickname);
			comment.setReply_avatar_url(data.reply_avatar_url);
		}
		return comment;
	}
}
