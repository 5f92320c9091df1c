/*
 * Full-screen settings dialog for one device's remote push switch. A SwitchHelper wraps the
 * on-screen switch, stores its state in SettingsPrefs under a fixed key and gates taps. Disabled
 * switches and taps during a pending request only show a toast, logged-out users toggle locally,
 * and logged-in taps call updateSwitch to send the new value to the server. show and refresh fetch
 * the current value through a separate IotClient, and a refreshing flag blocks overlapping
 * fetches. Server results reach the optional SettingChangeListener, and both clients are created
 * lazily from the AccountManager session.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.env.SettingsPrefs;

import org.json.JSONObject;

public class RemoteSettingDialog extends Dialog implements View.OnClickListener {
    /**
     * context and deviceId are set only by the two-argument constructor; the IotClients, the
     * toasts and both server requests read them.
     */
    private Context context;
    private String deviceId;
    private SettingChangeListener changeListener;

    /**
     * Created in onCreate and null before then; the request callbacks dereference it.
     */
    private SwitchHelper switchHelper;

    public RemoteSettingDialog(Context context, String deviceId) {
        this(context);
        this.deviceId = deviceId;
        this.context = context;
    }

    public RemoteSettingDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
    }

    public void setChangeListener(SettingChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // set padding to 0
        window.getDecorView().setPadding(0, 0, 0, 0);
        // set layout params width and height
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        CommonUtils.setStatusBarBgTransparent(window, null, true);

        setContentView(R.layout.fragment_camera_setting_remote);

        // A missing or differently typed view throws inside this block; the exception is only
        // logged and the dialog stays open with whatever was bound before it.
        try {
            findViewById(R.id.btnBack).setOnClickListener(this);
            TextView titleView = (TextView) findViewById(R.id.textTitle);
            titleView.setText(R.string.setting_title);
            // A tap requests the opposite of the displayed state; the view itself is flipped only
            // later, when the server accepts the change.
            switchHelper = new SwitchHelper((SimpleListCheck) findViewById(R.id.switchDrvingTrack), "PUSH_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateSwitch(!switchHelper.isChecked());
                }
            }, new SwitchHelper.SwitchChangeListener() {
                @Override
                public void onChanged(boolean isChecked) {

                }
            });
        } catch (Exception e) {
            AppLog.warnWithTrace("DeviceRemoteSetting", "onCreateView", e);
        }
    }

    /**
     * Each show fetches the server value again and, with update true, applies it to the switch.
     */
    @Override
    public void show() {
        super.show();

        //获取最新推送开关信息
        refreshConfig(true);
    }

    /**
     * Kept apart from updateClient because every request replaces its client's callback, and a
     * fetch and an update can run at the same time.
     */
    private IotClient refreshClient;

    /**
     * Copies the current account's user name, session key and device id; when getInstance returns
     * null, the client is left without credentials.
     */
    private void initRefreshClient() {
        refreshClient = new IotClient(context, null);
        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            refreshClient.setUserName(manager.getUserName());
            refreshClient.setSessionKey(manager.getSessionKey());
            refreshClient.setDeviceId(manager.getDeviceId());
        }
    }

    private IotClient updateClient;

    private void initUpdateClient() {
        updateClient = new IotClient(context, null);
        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            updateClient.setUserName(manager.getUserName());
            updateClient.setSessionKey(manager.getSessionKey());
            updateClient.setDeviceId(manager.getDeviceId());
        }
    }

    private boolean refreshing = false;

    /**
     * Passing false only informs changeListener and leaves the switch view unchanged.
     */
    public void refresh() {
        //获取最新推送开关信息
        refreshConfig(false);
    }

    private void refreshConfig(final boolean update) {
        // Calls are dropped while a fetch is outstanding; both callbacks clear the flag again.
        if (refreshing) {
            return;
        }
        if (refreshClient == null) {
            initRefreshClient();
        }
        // The callback is installed anew on every call, so it captures this call's update flag.
        refreshClient.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                refreshing = false;
                if (params != null && params.length > 0) {
                    try {
                        // Expects params[0] to be the response JSON text holding a result object.
                        // A switch value of 1 means on, and any other value means off, including a
                        // missing field, which optInt reads as 0. A missing result object throws
                        // inside the try and is only logged.
                        String dataString = (String) params[0];
                        JSONObject object = new JSONObject(dataString);
                        JSONObject result = object.optJSONObject("result");
                        int switcher = result.optInt("switch");
                        boolean switchChecked = switcher == 1;
                        if (changeListener != null) {
                            changeListener.onChanged(switchChecked);
                        }
                        if (update) {
                            switchHelper.setState(switchChecked);
                        }
                    } catch (Throwable e) {
                        AppLog.warnWithTrace("DeviceRemoteSetting", "refreshSwitherConfig", e);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                refreshing = false;
                AppLog.warn("DeviceRemoteSetting", "refreshSwitherConfig onFail");
                ToastUtil.showToastById(context, R.string.network_error_message);
            }
        });
        refreshing = true;
        refreshClient.getDrvingTrackSwitcher(deviceId);
    }

    /**
     * Reached from the switch's click path with the requested state. SwitchHelper has already set
     * pending, and both callbacks clear it so that the next tap is accepted.
     */
    private void updateSwitch(boolean checked) {
        if (updateClient == null) {
            initUpdateClient();
        }
        final boolean switchChecked = checked;
        updateClient.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                // On success the switch is flipped by resetState, which also persists the new
                // value without the push marker; the listener then gets the requested state.
                switchHelper.setPending(false);
                switchHelper.resetState();
                if (changeListener != null) {
                    changeListener.onChanged(switchChecked);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure the displayed state is left as it was; only the pending guard is
                // lifted.
                switchHelper.setPending(false);
                AppLog.warn("DeviceRemoteSetting", "setSwitherConfig onFail");
                ToastUtil.showToastById(context, R.string.network_error_message);
            }
        });
        // The server value is "1" for on and "2" for off, never "0".
        String enableSwitcher = switchChecked ? "1" : "2";
        // The switch value travels as the second argument of setDrvingTrackSwitcher.
        updateClient.setDrvingTrackSwitcher(deviceId, enableSwitcher);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            dismiss();
        }
    }

    public interface SettingChangeListener {
        public void onChanged(boolean switch_on);
    }

    /**
     * Binds a SimpleListCheck to a SettingsPrefs key. Every state change goes through notifyState,
     * which updates the view and the listener, and every change except the initial load also goes
     * through persistState.
     */
    static class SwitchHelper {
        // For push switch
        private SimpleListCheck switchView;
        /**
         * True from an accepted tap until updateSwitch's callback calls setPending(false); taps in
         * between only show a toast.
         */
        private boolean pending;

        interface SwitchChangeListener {
            void onChanged(boolean isChecked);
        }

        /**
         * Changes reported by the view itself are animated and persisted without the push marker.
         */
        private SimpleListCheck.OnCheckChangeListener internalListener = new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                updateState(checked, false);
            }
        };
        private String key;
        private SwitchChangeListener listener;

        public SwitchHelper(SimpleListCheck switchView, String key, final View.OnClickListener clickListener, SwitchChangeListener listener) {
            this.listener = listener;
            this.switchView = switchView;
            switchView.setGrayColor(0xFF5B5B5B);
            this.key = key;

            if (clickListener != null) {
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in this order. A disabled switch only shows a tip. A
                        // logged-out user flips and persists the state locally with the push
                        // marker, and no server call is made. Otherwise a tap during a pending
                        // request is rejected, and an accepted tap sets pending before it is
                        // forwarded to clickListener.
                        if (SwitchHelper.this.switchView.isDisableSwitch()) {
                            ToastUtil.showToastById(v.getContext(), R.string.my_setting_disable_notification_switch_tips);
                            return;
                        }
                        AccountManager accountManager = AccountManager.getInstance();
                        boolean logined = accountManager.isLoggedIn();
                        if (!logined) {
                            toggle(true);
                            return;
                        }
                        if (clickListener != null) {
                            if (SwitchHelper.this.pending) {
                                ToastUtil.showToastById(v.getContext(), R.string.setting_push_notifycation_on_click_doting_tips);
                                return;
                            }
                            SwitchHelper.this.pending = true;
                            clickListener.onClick(v);
                        }
                    }
                });
            }
            switchView.setOnChangeListener(internalListener);
            // The initial state comes from the stored value, on when nothing is stored. It is
            // shown without animation and not written back, but the listener is already notified.
            notifyState(SettingsPrefs.getBoolean(key, true), false);
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        /**
         * With isPush true the key is also registered through addPushSwitcherValue; only the
         * logged-out toggle path passes true.
         */
        public void persistState(boolean isChecked, boolean isPush) {
            SettingsPrefs.setBoolean(key, isChecked);
            if (isPush) {
                SettingsPrefs.addPushSwitcherValue(key);
            }
        }

        public void setState(boolean isChecked) {
            updateState(isChecked, false);
        }

        public void updateState(boolean isChecked, boolean isPush) {
            notifyState(isChecked, true);
            persistState(isChecked, isPush);
        }

        /**
         * Flips the current displayed state and persists it, so a view showing off becomes on and
         * is stored as on.
         */
        public void resetState() {
            toggle(false);
        }

        public void toggle(boolean isPush) {
            updateState(!isChecked(), isPush);
        }

        public boolean isChecked() {
            return switchView.getChecked();
        }

        /**
         * animated is false only for the initial load; the listener hears every change, including
         * that first one.
         */
        private void notifyState(boolean isChecked, boolean animated) {
            switchView.setCheckedAnimated(isChecked, animated);
            if (listener != null) {
                listener.onChanged(isChecked);
            }
        }
    }
}
