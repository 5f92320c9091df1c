/*
 * Builds the comment-like request: the account cookie is attached at construction when an
 * AccountManager exists, the HTTPS URL comes from the given host, and the comment id is the only
 * parameter.
 */
package com.qihoo.dr.community;

import android.content.Context;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.StatReporter;

import java.util.TreeMap;

public class CommentLikeRequest extends StatReporter {

	private String host;
	public String commentId;

	public CommentLikeRequest(Context context,String host) {
		super(context);
		this.host=host;
		AccountManager accountManager=AccountManager.getInstance();
		if(accountManager!=null)
			setCookie(accountManager.getCookie());
	}

	@Override
	protected String getUrl() {
		return CommonUtils.getHttpsUrl(host,"/publics/commentlike");
	}

	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> p = new TreeMap<String, String>();
		// Expects at least one argument, because params[0] throws when none is given; the id is
		// also kept in the public commentId field.
		commentId=params[0];
		p.put("comment_id", commentId);
		return p;
	}
}
