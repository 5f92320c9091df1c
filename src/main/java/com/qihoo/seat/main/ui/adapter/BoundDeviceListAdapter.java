/*
 * Backs a list of bound devices, inflating each row from a layout and reusing rows through a
 * cached view holder. The adapter owns its own item list; setBoundDevicesList replaces the
 * contents and then notifies the view. Rows whose device type equals the kid-seat constant get a
 * fixed seat icon and the item's title. Tapping such a row checks Bluetooth through the shared
 * seat BLE manager before opening the connect dialog, and a long press opens the unbind dialog for
 * the item's serial number.
 */
package com.qihoo.seat.main.ui.adapter;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.seat.R;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatOpenBluetoothSettingDialog;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatUnbindSeatDialog;
import com.qihoo.seat.main.parser.bound.BoundDeviceItem;
import com.qihoo.seat.main.ui.dialog.KidSmartConnectSeatDialog;
import com.qihoo.seat.main.utils.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表的Adapter
 */
public class BoundDeviceListAdapter extends BaseAdapter {

    // 上下文
    private Context mContext;
    /**
     * Created once in the constructor from the context and reused by getView for every new row.
     */
    private LayoutInflater inflater = null;

    private BleGattCallback bleGattCallback;

    /**
     * Only ever cleared and refilled, never reassigned, so getBoundDevicesList hands out this live
     * list; edits made through that reference reach the view only after notifyDataSetChanged.
     */
    private List<BoundDeviceItem> mBoundDevicesList = new ArrayList<>();

    public BoundDeviceListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);


        // Builds a GATT callback whose only action is to store a successful connection in the
        // shared seat BLE manager.
        initBleGattCallback();
    }

    public List<BoundDeviceItem> getBoundDevicesList() {
        return mBoundDevicesList;
    }

    /**
     * The incoming list is copied element by element rather than kept, and passing null just
     * empties the adapter, so getCount then returns 0.
     */
    public void setBoundDevicesList(List<BoundDeviceItem> devicesList) {
        mBoundDevicesList.clear();
        if (devicesList != null)
            mBoundDevicesList.addAll(devicesList);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBoundDevicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBoundDevicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        // A new row is inflated only when there is no recycled view; the holder caches the child
        // lookups and rides on the view's tag, which the reuse branch reads back.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.bound_device_view, null);
            holder = new Holder();
            holder.boundDevicesIcon = convertView.findViewById(R.id.iv_bound_devices_icon);
            holder.deviceTitle = convertView.findViewById(R.id.tv_bound_device_title);
            holder.deviceStatus = convertView.findViewById(R.id.tv_device_online_status);
            holder.firstFunctionIcon = convertView.findViewById(R.id.iv_first_function_icon);
            holder.secondFunctionIcon = convertView.findViewById(R.id.iv_second_function_icon);
            holder.firstFunctionTitle = convertView.findViewById(R.id.tv_first_function_title);
            holder.secondFunctionTitle = convertView.findViewById(R.id.tv_second_function_title);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Device type must be non-null because equals is called on it here and in both listeners.
        final BoundDeviceItem item = mBoundDevicesList.get(position);
        if (item.getDeviceType().equals(Consts.DEVICE_KID_SEAT)) {
            holder.boundDevicesIcon.setImageResource(R.drawable.child_seat_icon_disable);
            holder.deviceTitle.setText(item.getDeviceTitle());
        }

        // Listeners are set again on every bind so that they capture this position's item; a
        // recycled row would otherwise act on the item it showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getDeviceType().equals(Consts.DEVICE_KID_SEAT)) {
                    startSeatView(item);
                }
            }
        });

        // Returning true consumes the long press only for kid seats; for other types false lets
        // the event go on to normal handling.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (item.getDeviceType().equals(Consts.DEVICE_KID_SEAT)) {
                    showRemoveSeatDialog(item);
                } else {
                    return false;
                }
                return true;
            }
        });

        return convertView;
    }

    /**
     * When checkBle returns false nothing opens here; the connect dialog appears only after the
     * Bluetooth check passes.
     */
    public void startSeatView(BoundDeviceItem deviceItem) {
        if (SeatBleControlManager.getInstance(mContext).checkBle()) {
            openConnectionSeatDialog(deviceItem);
        }
    }

    /**
     * Outside touches do not close the dialog, and showing it is enough to start the scan and
     * connect sequence inside it.
     */
    private void openConnectionSeatDialog(BoundDeviceItem deviceItem) {
        KidSmartConnectSeatDialog dialog = new KidSmartConnectSeatDialog(mContext, deviceItem);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Passes the serial, admin flag and title as extras to the seat main activity, then asks the
     * common utilities to reconnect using the serial, MAC and title.
     */
    private void startSeatMainView(BoundDeviceItem deviceItem) {
        String sn = deviceItem.getSn();
        Intent intent = new Intent(mContext, KidSeatMainActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("admin", deviceItem.getAdmin());
        intent.putExtra("story_title", deviceItem.getDeviceTitle());
        mContext.startActivity(intent);
        KidseatCommonUtils.reconnectKidseat(mContext, sn, deviceItem.getMac(), deviceItem.getDeviceTitle());
    }


    private void initBleGattCallback() {
        bleGattCallback = new BleGattCallback() {
            @Override
            public void onStartConnect() {

            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                SeatBleControlManager.getInstance(mContext).setBleConnectSuccessValue(bleDevice, gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            }
        };
    }

    //打开蓝牙
    private static void openBluetoothSettingsDialog(Context context) {
        KidSeatOpenBluetoothSettingDialog bluetoothSettingDialog = new KidSeatOpenBluetoothSettingDialog(context, R.style.fullscreen_dialog);
        bluetoothSettingDialog.show();
    }

    /**
     * The style comes from the child-seat library's R class, and the serial is set before show so
     * the dialog knows which seat to unbind.
     */
    private void showRemoveSeatDialog(BoundDeviceItem deviceItem) {
        KidSeatUnbindSeatDialog remvoeKidSeatDialog = new KidSeatUnbindSeatDialog(mContext, com.qihoo.seat.childseatlib.R.style.fullscreen_dialog);
        remvoeKidSeatDialog.setSn(deviceItem.getSn());
        remvoeKidSeatDialog.show();
    }

    private class Holder {
        public ImageView boundDevicesIcon;
        public TextView deviceTitle;
        public TextView deviceStatus;
        public ImageView firstFunctionIcon;
        public ImageView secondFunctionIcon;
        public TextView firstFunctionTitle;
        public TextView secondFunctionTitle;
    }

}
