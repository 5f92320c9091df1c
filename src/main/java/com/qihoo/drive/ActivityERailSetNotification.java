/*
 * Lets the user choose when a device's alerts fire (all day, a custom time range, or off) and
 * saves that choice to the server for the serial number passed in the intent. onCreate reads the
 * intent extras, binds the option rows and renders the current config. Each row click changes the
 * single shared alertConfig in place and redraws it through applyAlertConfig; nothing is sent
 * until Save. Save shows a loading dialog, loads the current account credentials into an IotClient
 * and sends the config. On success the activity finishes and returns the config as its result.
 * Separately, the master notification status line is fetched on every resume and again whenever
 * the settings dialog closes.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.plugin.PluginService;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import org.json.JSONObject;

public class ActivityERailSetNotification extends PluginService {

    private TextView saveButton;

    /**
     * The config being edited. Every row click and the time picker change this one object, and it
     * is what Save sends and what is returned as the result. It stays null until the intent
     * supplies it or getAlertConfig creates a default.
     */
    private ERailList.AlertConfig alertConfig;
    private String serialNumber;
    /**
     * Used only as the "Model" parameter of analytics events. It becomes null if the intent lacks
     * "ARG_MODEL", because getStringExtra returns null for a missing extra.
     */
    private String model = "";

    /**
     * Created lazily on the first save, reused by later saves, and released in onDestroy.
     */
    private IotClient submitter;
    private TextLoadingDialog loadingDialog;

    private View allDayLayout;
    private View customTimeLayout;
    private View closeLayout;

    private View allDayCheck;
    private View closeCheck;
    private TextView customTimeText;

    private View notificationSettingsLayout;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.activity_e_rail_set_notification);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.activity_title_set_e_rail_notification);
        saveButton = (TextView) findViewById(R.id.btnDone);
        saveButton.setText(R.string.ID_Save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setTextColor(getResources().getColorStateList(
                R.color.activity_parking_monitor_list_delete_btn_text_color));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSettings();
            }
        });

        // The order matters: the intent extras must be read before the views are bound, and the
        // views must be bound before refreshViews, which writes into the check marks and the time
        // text.
        readIntentArgs();
        bindViews();
        refreshViews();
    }

    // Start updating
    private void submitSettings() {
        // The dialog is created once and reused across repeated saves.
        if (loadingDialog == null) {
            loadingDialog = TextLoadingDialog.createWithResId(ActivityERailSetNotification.this, R.string.ID_saving);
        }

        loadingDialog.show();

        // Credentials and the callback are refreshed before each send. Because refreshViews in
        // onCreate already went through getAlertConfig, alertConfig is non-null by this point.
        prepareSubmitter();
        submitter.sendAlertConfig(alertConfig, serialNumber);
    }

    private void prepareSubmitter() {
        // Built once, with an empty string as its second argument; later saves reuse the same
        // client.
        if (submitter == null) {
            AccountManager.getInstance();
            submitter = new IotClient(this, "");
        }
        // The credentials are reloaded from the current account on every save, so a change of
        // login between saves is picked up. If there is no account instance, they are left as they
        // were.
        AccountManager account = AccountManager.getInstance();
        if (account != null) {
            submitter.setUserName(account.getQid());
            submitter.setSessionKey(account.getSessionKey());
            submitter.setDeviceId(account.getDeviceId());
        }

        // A new callback replaces the old one on each save. Success dismisses the dialog and
        // closes the screen with a result. Failure only dismisses the dialog, so the screen stays
        // open and Save can be pressed again.
        submitter.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                finishWithResult();
            }

            @Override
            public void onFail(int uerrno, String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The caller reads the edited config back under "RESULT_ERAIL_DATA" together with
        // RESULT_OK.
        intent.putExtra("RESULT_ERAIL_DATA", alertConfig);
        setResult(RESULT_OK, intent);
        finish();
    }

    private ERailList.AlertConfig getAlertConfig() {
        // When the intent carried no "ARG_DATA", a default config is created with alertSwitch 0
        // (all day) and kept for all later edits.
        if (alertConfig == null) {
            alertConfig = createDefaultConfig();
        }
        return alertConfig;
    }

    private void refreshViews() {
        applyAlertConfig(getAlertConfig());
    }

    private void applyAlertConfig(ERailList.AlertConfig alertConfig) {
        // alertSwitch 0 is all day, 1 is a custom range and 2 is off. For 1, neither check mark
        // shows and the custom row shows the time range instead. Any other value leaves the views
        // as they were.
        switch (alertConfig.alertSwitch) {
            case 0:
                // all day
                allDayCheck.setVisibility(View.VISIBLE);
                closeCheck.setVisibility(View.GONE);
                // Clearing the range text stops stale times from showing when leaving custom mode.
                // beginTime and endTime stay in the config, so they still seed the picker later.
                customTimeText.setText("");
                break;
            case 1:
                // custom time range
                allDayCheck.setVisibility(View.GONE);
                closeCheck.setVisibility(View.GONE);
                showCustomTimeText(alertConfig);
                break;
            case 2:
                // close
                allDayCheck.setVisibility(View.GONE);
                closeCheck.setVisibility(View.VISIBLE);
                customTimeText.setText("");
                break;
            default:
                break;
        }
    }

    private void showCustomTimeText(ERailList.AlertConfig config) {
        if (config == null) {
            return;
        }
        // Text is written only when both ends are set. Otherwise whatever text was already shown
        // stays. Times are stored in server format and converted for display here.
        if (!TextUtils.isEmpty(config.beginTime) && !TextUtils.isEmpty(config.endTime)) {
            customTimeText.setText(ERailList.converTimeToDisplay(config.beginTime) + " - "
                    + ERailList.converTimeToDisplay(config.endTime));
        }
    }

    private ERailList.AlertConfig createDefaultConfig() {
        ERailList.AlertConfig config = new ERailList.AlertConfig();
        config.alertSwitch = 0;
        return config;
    }

    private void readIntentArgs() {
        if (getIntent() != null) {
            // getSerializableExtra returns null when the extra is missing. getAlertConfig then
            // supplies the default.
            alertConfig = (ERailList.AlertConfig) getIntent().getSerializableExtra("ARG_DATA");
            serialNumber = getIntent().getStringExtra("ARG_SN");
            model = getIntent().getStringExtra("ARG_MODEL");
        }
    }

    private void bindViews() {
        notificationSettingsLayout = findViewById(R.id.e_rail_notification_settings);
        statusText = (TextView) findViewById(R.id.notification_status);
        // The settings dialog can change the master notification switch, so the status line is
        // reloaded when the dialog is dismissed.
        notificationSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySettingFragment dialog = new MySettingFragment();
                dialog.setDismissListener(new FullScreenDialogFragment.OnDismissListener() {
                    @Override
                    public void onDialogDismissed(FullScreenDialogFragment dialogFragment) {
                        loadNotificationStatus();
                    }
                });
                dialog.show(getSupportFragmentManager(), MySettingFragment.class.toString());
            }
        });

        customTimeLayout = findViewById(R.id.e_rail_notification_time_custom_layout);
        customTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatAgentHelper.onEventWithParam(view.getContext(), "connect_remote_Enclosure_time_custom",
                        "Model", model);

                showCustomTimePicker();
            }
        });

        allDayLayout = findViewById(R.id.e_rail_notification_time_all_layout);
        allDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatAgentHelper.onEventWithParam(view.getContext(), "connect_remote_Enclosure_time_all_day",
                        "Model", model);

                // The config is changed in place and redrawn only; the server sees it only after
                // Save.
                final ERailList.AlertConfig config = getAlertConfig();
                config.alertSwitch = 0;
                applyAlertConfig(config);
            }
        });
        allDayCheck = findViewById(R.id.e_rail_notification_time_all_select);

        closeLayout = findViewById(R.id.e_rail_notification_time_close_layout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatAgentHelper.onEventWithParam(view.getContext(), "connect_remote_Enclosure_time_close",
                        "Model", model);

                final ERailList.AlertConfig config = getAlertConfig();
                config.alertSwitch = 2;
                applyAlertConfig(config);
            }
        });
        closeCheck = findViewById(R.id.e_rail_notification_time_close_select);
        customTimeText = (TextView) findViewById(R.id.e_rail_notification_time_custom);
    }

    private void showCustomTimePicker() {
        // The stored server-format times are converted to display format to seed the picker. If
        // there is no config, the picker gets nulls.
        String startTime = null;
        String endTime = null;
        if (alertConfig != null) {
            startTime = ERailList.converTimeToDisplay(alertConfig.beginTime);
            endTime = ERailList.converTimeToDisplay(alertConfig.endTime);
        }

        ERailTimeSettingsPopup.create(this).setListener(new ERailTimeSettingsPopup.TimeSettingsListener() {
                @Override
                public void onConfirm(String startTime, String endTime) {
                    AppLog.warn("ActivityERailSetNotification",
                            "showCustomTimeSelectPopup onChanged startTime = " + startTime + " endTime = " + endTime);
                    // Store data
                    final ERailList.AlertConfig config = getAlertConfig();
                    config.alertSwitch = 1;
                    // The picker returns display-format times. They are stored in server format,
                    // and showCustomTimeText converts them back for display.
                    config.beginTime = ERailList.converTimeToServer(startTime);
                    config.endTime = ERailList.converTimeToServer(endTime);
                    applyAlertConfig(config);
                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            })
            .showWithTimes(customTimeLayout, startTime, endTime);
    }

    private void updateStatusText(boolean opened) {
        // The status text is enabled only when notifications are on, so its enabled state follows
        // the on or off value.
        if (opened) {
            statusText.setText(R.string.e_rail_notification_set_opened);
            statusText.setEnabled(true);
        } else {
            statusText.setText(R.string.e_rail_notification_set_closed);
            statusText.setEnabled(false);
        }
    }

    private void loadNotificationStatus() {
        MySettingFragment.GetSwitchConfigTask loader = new MySettingFragment.GetSwitchConfigTask(this);
        loader.run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int state, String msg, JSONObject params) {
                try {
                    // Notifications count as "on" only when state is 0, errcode is 0, a "data"
                    // object is present and master_notice is exactly "on". optInt returns 0 for a
                    // missing errcode, so a missing errcode also passes. Any other response leaves
                    // the status text unchanged, and exceptions are only logged.
                    if (state == 0 && params != null && params.optInt("errcode") == 0) {
                        if (params.optJSONObject("data") != null) {
                            JSONObject obj = params.optJSONObject("data");
                            updateStatusText("on".equals(obj.optString("master_notice")));
                        }
                    }
                } catch (Throwable th) {
                    AppLog.warnWithTrace("ActivityERailSetNotification", "getSwitherConfig", th);
                }
            }
        }, new String[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is refetched on every resume, so changes made elsewhere show up when
        // returning to this screen.
        loadNotificationStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // submitter exists only if Save was pressed at least once.
        if (submitter != null) {
            submitter.release();
        }
    }
}
