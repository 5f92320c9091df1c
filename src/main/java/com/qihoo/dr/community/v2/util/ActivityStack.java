/*
 * Keeps a static stack of activities that callers add with push and drop with remove, so finishAll
 * can finish every non-null one still held and then empty the stack.
 */
package com.qihoo.dr.community.v2.util;

import android.app.Activity;

import com.qihoo.dr.appcommon.log.Logger2;

import java.util.Stack;

public class ActivityStack {
	
	public static Stack<Activity> activities = new Stack<>();
	
	public static void push(Activity activity){
		activities.add(activity);
	}
	
	public static void remove(Activity activity){
		if(activity != null){
			activities.remove(activity);
		}
	}
	
	public static void finishAll() {
		final int size = activities.size();
		for (int i = 0; i < size; ++i) {
			// Re-checks the current size each pass because the stack may shrink while activities
			// finish, so get(i) stays in range even though the loop bound was read once.
			if (i < activities.size()) {
				if(null != activities.get(i)){
					activities.get(i).finish();
					Logger2.logInfoWithTag("test2", "activity finish = "+activities.get(i).toString());
				}
			}
		}
		activities.clear();
	}
}
