/*
 * Holds one popup menu and dismisses it on cancel, returning whether there was one.
 */
package com.qihoo.drive;

import com.milelia.PopupMenu;

public class CancelableTaskHolder {
	private PopupMenu task;

	public boolean cancelTask() {
		if(task !=null) {
			task.dismiss();
			task = null;
			return true;
		}
		
		return false;
	}
}
