/*
 * Binds a list of seat entries to rows whose button shows each entry's connection state. A tap
 * drives that entry through a chain: scan for its MAC address, connect over BLE, wait for a new
 * token, read the serial number, check the license, activate, then bind. Each stage reports back
 * through a callback registered on the shared SeatBleControlManager. That callback updates the
 * item's status, passes it to the hosting activity's refreshUI and redraws the list. One GATT
 * callback field, the item being scanned for and a found-flag track a single connect attempt at a
 * time. The context must be a KidSeatAddBleSeatActivity, since the callbacks cast it to that type.
 */
package com.qihoo.seat.childseatlib.ui.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.CheckUseLicenseHelper;
import com.qihoo.seat.childseatlib.manager.DeviceActiveHelper;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.parser.KidSeatItem;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatAddBleSeatActivity;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatMainActivity;

import java.util.ArrayList;
import java.util.List;

public class KidSeatAdapter extends BaseAdapter {
    private static final String TAG = "KidSeatAdapter";
    /**
     * Replaced on every getView and again just before connecting. The connect call takes whichever
     * instance is current at that moment, and its failure handler resets the item that instance
     * was built around.
     */
    private BleGattCallback bleGattCallback;
    private LayoutInflater inflater = null;
    private Context mContext;
    private List<KidSeatItem> mBleSeatList = new ArrayList<>();
    private DeviceActiveHelper mDeviceActiveHelper;
    private CheckUseLicenseHelper mCheckUseLicenseHelper;
    /**
     * Set false when a scan starts and true once onScanning finds the target MAC. onScanFinished
     * uses it to tell a missed device from a found one.
     */
    private boolean hasConnected = false;
    /**
     * Item whose scan is in flight. It is cleared when the target is found or the scan ends
     * without it, so resetLastItemIfNeed only rolls back an item still waiting in CONNECTING.
     */
    private KidSeatItem mCurrentItem;
    private SeatBleControlManager mSeatBleControlManager;

    public KidSeatAdapter(Context mContext) {
        this.mContext = mContext;
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list only
     * show after the next call. Null empties the list.
     */
    public void setBleSeatList(List<KidSeatItem> bleDeviceList) {
        mBleSeatList.clear();
        if (bleDeviceList != null) {
            mBleSeatList.addAll(bleDeviceList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBleSeatList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBleSeatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row inflates its three views once and caches them in a holder kept in the view's
        // tag. A recycled row reuses that holder instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ble_connect_item_view, null);
            holder = new Holder();
            holder.deviceTitle = convertView.findViewById(R.id.tv_ble_device_name);
            holder.buttonBackground = convertView.findViewById(R.id.iv_connect_ble_device);
            holder.buttonBackgroundText = convertView.findViewById(R.id.tv_connect_seat_devices);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final KidSeatItem item = mBleSeatList.get(position);
        // Rebuilds the shared GATT callback around the item just bound. The connect path rebuilds
        // it around the tapped item right before connecting.
        initBleGattCallback(item);

        holder.deviceTitle.setText(item.getName());
        // Only CONNECTED gets the connected drawable and colour. CONNECT, BIND_FAILD and
        // ACTIVE_FAILD all show the Connect label, matching the three states onItemClick accepts.
        // BINDING and ACTIVEING show progress labels, and any other status, such as CONNECTING,
        // falls through to the connecting label.
        if (item.getConnectStatus() == KidSeatItem.CONNECTED) {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connected);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connected_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.ID_Connected));
        } else if (item.getConnectStatus() == KidSeatItem.CONNECT) {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connect);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connect_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.ID_Connect));
        } else if (item.getConnectStatus() == KidSeatItem.BINDING) {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connect);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connect_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.seat_is_binding));
        } else if (item.getConnectStatus() == KidSeatItem.BIND_FAILD) {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connect);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connect_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.ID_Connect));
        } else if (item.getConnectStatus() == KidSeatItem.ACTIVEING) {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connect);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connect_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.seat_is_activing));
        } else if (item.getConnectStatus() == KidSeatItem.ACTIVE_FAILD) {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connect);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connect_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.ID_Connect));
        } else {
            holder.buttonBackground.setImageResource(R.drawable.seat_button_connect);
            holder.buttonBackgroundText.setTextColor(mContext.getResources().getColor(R.color.bind_device_button_connect_text_color));
            holder.buttonBackgroundText.setText(mContext.getResources().getText(R.string.seat_connecting));
        }
        holder.buttonBackgroundText.requestLayout();
        holder.buttonBackground.requestLayout();
        // A new listener is set on every bind so that a recycled row's button acts on the item now
        // at its position.
        holder.buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });

        return convertView;
    }

    /**
     * 点击item 每次需要先连接蓝牙，激活，绑定
     */
    public void onItemClick(KidSeatItem item) {
        // Taps in any other state, such as CONNECTED or an attempt already under way, are ignored.
        // The new item is marked CONNECTING and the earlier in-flight item is rolled back before
        // the scan starts, because connectBleDevice then overwrites mCurrentItem with the new
        // item.
        if (item.getConnectStatus() == KidSeatItem.CONNECT
                || item.getConnectStatus() == KidSeatItem.BIND_FAILD
                || item.getConnectStatus() == KidSeatItem.ACTIVE_FAILD) {
            item.setConnectStatus(KidSeatItem.CONNECTING);
            ((KidSeatAddBleSeatActivity) mContext).refreshUI(KidSeatItem.CONNECTING, item);
            resetLastItemIfNeed();
            notifyDataSetChanged();
            connectBleDevice(item);
        }
    }

    /**
     * 如果存在上一个item 的连接状态是开始连接（2），则将其状态重置为初始化（1）。
     */
    private void resetLastItemIfNeed() {
        // Example: A is tapped and is still scanning when B is tapped. B becomes CONNECTING, then
        // A is put back to CONNECT here so its row offers Connect again.
        if (mCurrentItem != null && mCurrentItem.getConnectStatus() == KidSeatItem.CONNECTING) {
            mCurrentItem.setConnectStatus(KidSeatItem.CONNECT);
        }
    }

    /**
     * Only a connect failure changes state, returning the item to CONNECT. Success hands the
     * device and GATT to the manager, and start and disconnect are only logged.
     */
    private void initBleGattCallback(final KidSeatItem item) {
        bleGattCallback = new BleGattCallback() {

            @Override
            public void onStartConnect() {
                AppLog.warn(TAG, "initBleGattCallback onStartConnect");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                AppLog.warn(TAG, "initBleGattCallback onConnectFail");
                handleConnectFail(item);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                AppLog.warn(TAG, "initBleGattCallback onConnectSuccess bleDevice = " + bleDevice);
                SeatBleControlManager.getInstance(mContext).setBleConnectSuccessValue(bleDevice, gatt);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                AppLog.warn(TAG, "initBleGattCallback onDisConnected");
            }
        };
    }

    /**
     * Skips every update, the toast included, once the activity is finishing, so nothing is drawn
     * on a closing screen.
     */
    private void handleConnectFail(KidSeatItem item) {
        KidSeatAddBleSeatActivity activity = (KidSeatAddBleSeatActivity) mContext;
        if (activity != null && !activity.isFinishing()) {
            item.setConnectStatus(KidSeatItem.CONNECT);
            activity.refreshUI(KidSeatItem.CONNECT, item);
            notifyDataSetChanged();
            Toast.makeText(mContext, R.string.kid_connect_faild, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans for the item's MAC address and connects on a scan hit whose name passes the manager's
     * seat-name check and whose MAC matches case-insensitively. onScanFinished never connects; it
     * can only report failure.
     */
    private void connectBleDevice(final KidSeatItem item) {
        hasConnected = false;
        mCurrentItem = item;
        SeatBleControlManager.getInstance(mContext).searchBLETargetDevice(item.getMacAddress(), new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                AppLog.warn(TAG, "onScanFinished scanResultList = " + scanResultList + " hasConnected = " + hasConnected);
                // With no matching hit during the scan, the attempt counts as failed and the item
                // returns to CONNECT.
                if (!hasConnected) {
                    mCurrentItem = null;
                    handleConnectFail(item);
                }
            }

            @Override
            public void onScanning(final BleDevice bleDevice) {
                if (bleDevice != null) {
                    AppLog.warn(TAG, "connectBleDevice onScanning bleDevice getName = " + bleDevice.getName());
                    AppLog.warn(TAG, "connectBleDevice onScanning bleDevice getMac = " + bleDevice.getMac());
                }
                AppLog.warn(TAG, "connectBleDevice onScanning item = " + String.valueOf(item));
                // Each nested check guards the next call on the device, so a hit with a null
                // device, name or MAC is skipped.
                if (bleDevice != null && bleDevice.getName() != null) {
                    if (SeatBleControlManager.is360KidseatName(bleDevice.getName())) {
                        if (bleDevice.getMac() != null) {
                            if (bleDevice.getMac().equalsIgnoreCase(item.getMacAddress())) {
                                AppLog.warn(TAG, "connectBleDevice onScanning found!");
                                // hasConnected is set before connecting so that a scan finishing
                                // afterwards does not report failure. The GATT callback is rebuilt
                                // around this item because getView may have rebuilt it around
                                // another row since the tap.
                                mCurrentItem = null;
                                hasConnected = true;
                                initBleGattCallback(item);
                                SeatBleControlManager.getInstance(mContext).connectBleDevice(bleDevice, bleGattCallback);
                                // Registered right after the connect call. When a new token
                                // arrives, the device becomes the manager's current device, the
                                // item moves to ACTIVEING and the serial number request starts.
                                SeatBleControlManager.getInstance(mContext).setNewTokenReceivedListener(new SeatBleControlManager.NewTokenReceivedListener() {
                                    @Override
                                    public void onNewTokenReceived() {
                                        AppLog.warn(TAG, "connectBleDevice onNewTokenReceived bleDevice = " + String.valueOf(bleDevice));
                                        mSeatBleControlManager.setCurrentBleDevice(bleDevice);
                                        item.setConnectStatus(KidSeatItem.ACTIVEING);
                                        ((KidSeatAddBleSeatActivity) mContext).refreshUI(KidSeatItem.ACTIVEING, item);
                                        notifyDataSetChanged();
                                        // Registered before getDeviceSn issues the request. A
                                        // reply starts the license check for this same item.
                                        mSeatBleControlManager.setGetSnCallback(new SeatBleControlManager.GetSnCallback() {
                                            @Override
                                            public void onGetSn(String sn) {
                                                onGetSnSucess(sn, item);
                                            }
                                        });
                                        getDeviceSn(item);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Any earlier license check is torn down first, so only one helper is live. Allowed leads to
     * activation; refusal tears down the manager and closes the screen.
     */
    private void onGetSnSucess(String sn, final KidSeatItem item) {
        if (mCheckUseLicenseHelper != null) {
            mCheckUseLicenseHelper.onDestroy();
        }
        mCheckUseLicenseHelper = new CheckUseLicenseHelper(mContext);
        mCheckUseLicenseHelper.check(sn, new CheckUseLicenseHelper.Callback() {
            @Override
            public void onAllow() {
                activeDevice(item);
            }

            @Override
            public void onNotAllow() {
                exit();
            }
        });
    }

    /**
     * finish is wrapped because the context is cast to Activity here. A failed cast or finish is
     * logged rather than thrown.
     */
    private void exit() {
        SeatBleControlManager.destroy(mContext);
        try {
            ((Activity) mContext).finish();
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(TAG, "exit", throwable);
        }
    }


    /**
     * Replaces any earlier activation helper, as onGetSnSucess does with its own. Success moves
     * the item to BINDING and asks the manager to bind. Failure leaves it in ACTIVE_FAILD, which
     * the row shows as Connect so the user can start over.
     */
    private void activeDevice(final KidSeatItem item) {
        if (mDeviceActiveHelper != null) {
            mDeviceActiveHelper.destroy();
        }
        mDeviceActiveHelper = new DeviceActiveHelper(mContext);
        mDeviceActiveHelper.activeDevice(new SeatBleControlManager.ActiveListener() {
            @Override
            public void onSuccess() {
                item.setConnectStatus(KidSeatItem.BINDING);
                ((KidSeatAddBleSeatActivity) mContext).refreshUI(KidSeatItem.BINDING, item);
                notifyDataSetChanged();
                bindDevice();
            }

            @Override
            public void onFailed() {
                item.setConnectStatus(KidSeatItem.ACTIVE_FAILD);
                ((KidSeatAddBleSeatActivity) mContext).refreshUI(KidSeatItem.ACTIVE_FAILD, item);
                notifyDataSetChanged();
            }
        });
    }

    private void bindDevice() {
        if (mSeatBleControlManager == null) {
            return;
        }
        mSeatBleControlManager.bindSeat();
    }

    // 跳转到儿童座椅界面
    private void startSeatMainView(KidSeatItem item) {
        String sn = item.getSn();
        Intent intent = new Intent(mContext, KidSeatMainActivity.class);
        intent.putExtra("sn", sn);
        mContext.startActivity(intent);
    }

    private void getDeviceInfo(String sn) {
        SeatBleControlManager.getInstance(mContext).sendGetBleDeviceInfo();
    }

    /**
     * Only a bind failure is handled by this callback. It puts the item in BIND_FAILD, which the
     * row shows as Connect so the whole chain can be retried.
     */
    private void getDeviceSn(final KidSeatItem item) {
        SeatBleControlManager.getInstance(mContext).setBindCallback(new SeatBleControlManager.BindCallback() {


            @Override
            public void onBindFaild() {
                item.setConnectStatus(KidSeatItem.BIND_FAILD);
                notifyDataSetChanged();

                ((KidSeatAddBleSeatActivity) mContext).refreshUI(KidSeatItem.BIND_FAILD, item);
            }
        });
        SeatBleControlManager.getInstance(mContext).getSn();
    }


    /**
     * 自定义控件集合
     *
     */
    public class Holder {
        public TextView deviceTitle;
        public ImageView buttonBackground;
        public TextView buttonBackgroundText;
    }

    /**
     * Releases the activation and license helpers that outlive a single call. The manager and any
     * running scan are left as they are.
     */
    public void destroy() {
        if (mDeviceActiveHelper != null) {
            mDeviceActiveHelper.destroy();
        }
        if (mCheckUseLicenseHelper != null) {
            mCheckUseLicenseHelper.onDestroy();
        }
    }
}
