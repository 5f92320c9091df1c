/*
 * Contract for a list view that shows or hides itself, reports items and takes click and back
 * callbacks.
 */
package com.qihoo.drive;

import android.widget.AdapterView;

public interface ItemListView {
	public void setVisibility(int visibility);

	public int getVisibility();

	boolean hasItems();

	void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

	public void setCallBack(CameraListLayout.BackCallback callBack);

}
