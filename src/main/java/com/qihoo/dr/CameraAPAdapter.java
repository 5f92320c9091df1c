/*
 * Supplies the rows of a list of camera access points, creating an ItemRowCameraAPList per row or
 * reusing a recycled one. getView turns each CameraAP's signal strength into one of five signal
 * images, its type into an icon, and its state into a color and a label. The adapter holds the
 * caller's list reference rather than a copy, so getCount and getView see later changes to that
 * list. selectIndex is only stored and returned; rendering does not read it.
 */
package com.qihoo.dr;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.dr.item.ItemRowCameraAPList;
import com.qihoo.dr.pojo.CameraAP;

import java.util.ArrayList;
import java.util.List;

class CameraAPAdapter extends BaseAdapter {

	private int selectIndex;

	private ActivityMain mActivityMain;

	/**
	 * Every constructor call replaces this empty list with its argument; a null argument makes
	 * getCount throw.
	 */
	private List<CameraAP> mCameraAPList = new ArrayList<CameraAP>();

	public CameraAPAdapter(ActivityMain activityMain, List<CameraAP> CameraAPList) {
		mActivityMain = activityMain;
		mCameraAPList = CameraAPList;
		// Starts at -1, outside any valid position.
		selectIndex = -1;
	}

	@Override
	public int getCount() {
		return mCameraAPList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null here, but getView calls get directly without this
		// check.
		if (position >= 0 && position < mCameraAPList.size()) {
			return mCameraAPList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemRowCameraAPList itemRowCameraAPList;

		if (convertView == null) {
			itemRowCameraAPList = new ItemRowCameraAPList(mActivityMain);
		} else {
			// The cast assumes every recycled view was created by this adapter.
			itemRowCameraAPList = (ItemRowCameraAPList) convertView;
		}

		CameraAP item = mCameraAPList.get(position);
		// A null entry skips every setter: a new row stays at its initial state, and a recycled
		// row keeps its earlier content.
		if (null != item) {
			String strSSID = item.getSSID();
			itemRowCameraAPList.setSSID(strSSID);
			int rssi = item.getRssi();
			// The thresholds are checked from weakest upward. For example, -90 is not below -94
			// but is below -84, giving signal_01; -70 gives signal_03; and -64 is not below -64,
			// giving signal_04.
			if (rssi < -94) {
				itemRowCameraAPList.setRssiIamge(R.drawable.camera_list_ap_signal_00);
			} else if (rssi < -84) {
				itemRowCameraAPList.setRssiIamge(R.drawable.camera_list_ap_signal_01);
			} else if (rssi < -74) {
				itemRowCameraAPList.setRssiIamge(R.drawable.camera_list_ap_signal_02);
			} else if (rssi < -64) {
				itemRowCameraAPList.setRssiIamge(R.drawable.camera_list_ap_signal_03);
			} else {
				itemRowCameraAPList.setRssiIamge(R.drawable.camera_list_ap_signal_04);
			}
			
			Constants.WIFI_AP_TYPE type = item.getType();
			// Only EXTERNAL_AP gets ico_ap; every other type, including null, gets ico_ucam.
			if (type == Constants.WIFI_AP_TYPE.EXTERNAL_AP) {
				itemRowCameraAPList.setTypeImage(R.drawable.ico_ap);
			} else {
				itemRowCameraAPList.setTypeImage(R.drawable.ico_ucam);
			}
			
			// Any state outside the four listed, including null, gets the available color. The
			// label line below still calls toStringID on the state, so the state must be non-null.
			Constants.WIFI_AP_STATE state = item.getState();
			if (state == Constants.WIFI_AP_STATE.CONNECTED) {
				itemRowCameraAPList.setStateColor(mActivityMain.getResources().getColor(R.color.ap_connected));
			} else if (state == Constants.WIFI_AP_STATE.DISCONNECTED) {
				itemRowCameraAPList.setStateColor(mActivityMain.getResources().getColor(R.color.ap_disconnected));
			} else if (state == Constants.WIFI_AP_STATE.CONNECTING) {
				itemRowCameraAPList.setStateColor(mActivityMain.getResources().getColor(R.color.ap_connecting));
			} else if (state == Constants.WIFI_AP_STATE.DISCONNECTING) {
				itemRowCameraAPList.setStateColor(mActivityMain.getResources().getColor(R.color.ap_disconnecting));
			} else {
				itemRowCameraAPList.setStateColor(mActivityMain.getResources().getColor(R.color.ap_available));
			}
			
			itemRowCameraAPList.setState(mActivityMain.getString(state.toStringID()));
		}

		return itemRowCameraAPList;
	}

	public List<CameraAP> getCameraAPList() {
		return mCameraAPList;
	}

	/**
	 * Replaces the list reference without resetting selectIndex.
	 */
	public void setCameraAPList(List<CameraAP> mCameraAPList) {
		this.mCameraAPList = mCameraAPList;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
}
