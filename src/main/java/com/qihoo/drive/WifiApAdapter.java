/*
 * Feeds a list view of camera Wi-Fi access points, drawing each row as a CameraApItemView. Each
 * row shows the SSID, the encryption, a signal icon chosen from RSSI bands, and a state label.
 * setConnectingIndex changes only the model: it marks the newly chosen access point as CONNECTING
 * and returns the previous one to AVAILABLE. Rows show the new states the next time getView runs.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.drive.DisplayStrings.ConnectionState;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.view2.CameraApItemView;

import java.util.ArrayList;
import java.util.List;

class WifiApAdapter extends BaseAdapter {
    private Activity activity;
    private List<CameraAP> apList = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected. getItem(-1) returns null, so the first selection
     * has no previous item to reset.
     */
    private int selectedIndex;

    public WifiApAdapter(Activity activity, List<CameraAP> apList) {
        this.activity = activity;
        // Keeps the caller's list object, so changes the caller makes to that list appear in the
        // adapter.
        this.apList = apList;
        selectedIndex = -1;
    }

    @Override
    public int getCount() {
        return apList.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < apList.size()) {
            return apList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position returns the recycled view unchanged, which may be null.
        if (position < 0 || position >= apList.size()) {
            return convertView;
        }

        View itemView = null;

        // holde the view
        if (convertView == null) {
            itemView = new CameraApItemView(activity);
        } else {
            // The cast expects every recycled row to have been created by this adapter.
            itemView = (CameraApItemView) convertView;
        }

        // display data to view
        CameraApItemView view = (CameraApItemView)itemView;
        CameraAP ap = apList.get(position);

        if (ap != null)
        {
            view.setSSID(ap.getSSID());
            view.setEncrypted(ap.getEncrypted());

            // The RSSI is mapped into bands. For example, -80 is not below -84 but is below -74,
            // so it gets signal_02. Values of -64 and above use the same signal_03 image as the
            // band below.
            int rssi = ap.getRssi();
            if (rssi < -94) {
                view.setRssiIamge(R.drawable.camera_list_ap_signal_00);
            } else if (rssi < -84) {
                view.setRssiIamge(R.drawable.camera_list_ap_signal_01);
            } else if (rssi < -74) {
                view.setRssiIamge(R.drawable.camera_list_ap_signal_02);
            } else if (rssi < -64) {
                view.setRssiIamge(R.drawable.camera_list_ap_signal_03);
            } else {
                view.setRssiIamge(R.drawable.camera_list_ap_signal_03);
            }

            ConnectionState state = ap.getState();

            view.setLoadingVisible(state == ConnectionState.CONNECTING);
            view.setState(this.activity.getString(state.getLabelRes()));
            // Only a CONNECTED access point gets an enabled state label. Every other state is
            // drawn as disabled.
            switch (state) {
                case CONNECTED:
                    view.setStateEnable(true);
                    break;
                case AVAILABLE:
                case CONNECTING:
                default:
                    view.setStateEnable(false);
                    break;
            }
        }

        return itemView;
    }

    public List<CameraAP> getApList() {
        return apList;
    }

    public void setApList(List<CameraAP> apList) {
        this.apList = apList;
    }

    /**
     * 设置连接中索引
     *
     * @param position 当前连接选中索引
     */
    public void setConnectingIndex(int position) {
        // Choosing the index that is already selected changes nothing. For example, going from 2
        // to 5 sets item 2 to AVAILABLE and item 5 to CONNECTING.
        if (selectedIndex == position) {
            return;
        }

        int last = selectedIndex;
        selectedIndex = position;

        CameraAP lastItem = (CameraAP) getItem(last);
        if (lastItem != null) {
            lastItem.setState(ConnectionState.AVAILABLE);

        }

        CameraAP selectedItem = (CameraAP) getItem(selectedIndex);
        if (selectedItem != null) {
            selectedItem.setState(ConnectionState.CONNECTING);
        }
    }
}
