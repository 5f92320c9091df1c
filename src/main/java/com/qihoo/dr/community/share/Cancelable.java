package com.qihoo.dr.community.share;

/**
 * A publishing task that can be called off.
 */
public interface Cancelable {
	/**
	 * Stops the task; its result, if one still comes, is not delivered. timeout tells that the
	 * caller gave up waiting rather than the user cancelling.
	 */
	void cancel(boolean timeout);
}
