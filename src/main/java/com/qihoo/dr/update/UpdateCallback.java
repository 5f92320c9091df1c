/*
 * Single-method listener that UpdateUtil.registerUpdateCallback passes to the UpdateMgr.
 */
package com.qihoo.dr.update;

public interface UpdateCallback {
	void notifyUpdate();
}
