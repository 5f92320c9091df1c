/*
 * Shows and edits a device's two geofences, home (fence number "1") and company ("2"), together
 * with its alert time setting. onCreate reads the serial and model, binds views, fills placeholder
 * texts and default fence tags, and refresh() sets up an IotClient with the account's credentials
 * and requests the fence list. The callback parses the JSON with Gson and shows either the content
 * or a no-network layout, whose tap retries behind a loading dialog. Each fence row and the alert
 * row keep their current data in the view tag, which a tap passes to the edit screen; results come
 * back through onActivityResult and update only the matching row.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.IotClient;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.pojo.JavaBean.ERailList;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.util.List;

public class ActivityERail extends KeepScreenActivity {

    private View homeLayout;
    private View companyLayout;
    private TextView homeTitleView;
    private TextView companyTitleView;
    private TextView homeAddrView;
    private TextView companyAddrView;
    private TextView homeRangeView;
    private TextView companyRangeView;
    private View notificationSettingsRow;
    private TextView alertTimeView;
    private View notificationSettingsView;
    private View noNetworkLayout;
    private View contentLayout;
    /**
     * Created only by a retry tap, so the first load shows no dialog; both request callbacks
     * dismiss it if it exists.
     */
    private TextLoadingDialog loadingDialog;
    private String deviceSn;
    private String deviceModel = "";
    /**
     * Created once and reused for retries; onDestroy releases it.
     */
    private IotClient iotRequest;

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.activity_e_rail);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.activity_title_e_rail);
        readIntent();
        initViews();
        showPlaceholders();
        refresh();
    }

    private void readIntent() {
        if (getIntent() != null) {
            deviceSn = getIntent().getStringExtra("ARG_SN");
            deviceModel = getIntent().getStringExtra("ARG_MODEL");
        }

    }

    /**
     * On every call the account's user name, session key and device id are copied again and the
     * callback is replaced, so a retry uses the current credentials.
     */
    private void initIotClient() {
        if (iotRequest == null) {
            AccountManager.getInstance();
            iotRequest = new IotClient(this, "");
        }
        AccountManager manager = AccountManager.getInstance();
        if (manager != null) {
            iotRequest.setUserName(manager.getUserName());
            iotRequest.setSessionKey(manager.getSessionKey());
            iotRequest.setDeviceId(manager.getDeviceId());
        }
        iotRequest.setCallback(new IotHttpClient.RequestCallback() {
            @Override
            public void onSuccess(Object... params) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                try {
                    // The first parameter must be a non-empty String; anything else, including an
                    // exception thrown while checking, ends in the error layout.
                    if (params != null
                            && params[0] instanceof String
                            && !TextUtils.isEmpty((String) params[0])) {
                        ERailList list = null;
                        try {
                            list = new Gson().fromJson((String) params[0], ERailList.class);
                            // If Gson throws, list stays null and the error layout is shown; if
                            // only genAlertConfiObj throws, the parsed list is still displayed.
                            list.genAlertConfiObj();
                        } catch (Throwable t) {
                            AppLog.warnWithTrace("ContentValues", "getERailList", t);
                        }
                        if (list != null && list.result != null) {
                            showResult(list.result);
                        } else {
                            showError();
                        }
                    } else {
                        showError();
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace("ContentValues", "getERailList onSuccess", t);
                    showError();
                }
            }

            @Override
            public void onFail(int code, String message) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showError();

            }
        });
    }

    private void showResult(ERailList.Result result) {
        noNetworkLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // Placeholders are reset first, so a fence missing from a new reply falls back to the "set
        // address" tip and the default tag instead of keeping earlier values.
        showPlaceholders();
        applyResult(result);
    }

    /**
     * Hides both address lines, puts the set-address tip in the range views, shows the all-day
     * alert text and tags each row with an empty fence, so a tap opens the add screen for a new
     * fence.
     */
    private void showPlaceholders() {
        homeAddrView.setVisibility(View.GONE);
        companyAddrView.setVisibility(View.GONE);

        homeRangeView.setVisibility(View.VISIBLE);
        homeRangeView.setText(getString(R.string.e_rail_addr_set_tips, getString(R.string.e_rail_home)));

        companyRangeView.setVisibility(View.VISIBLE);
        companyRangeView.setText(getString(R.string.e_rail_addr_set_tips, getString(R.string.e_rail_company)));

        alertTimeView.setText(getString(R.string.e_rail_notification_time_set_all));

        homeLayout.setTag(buildFence("1", getString(R.string.e_rail_home)));
        companyLayout.setTag(buildFence("2", getString(R.string.e_rail_company)));
    }

    /**
     * Carries only the number, serial and display name; address and radius stay unset until the
     * user fills them in.
     */
    private ERailList.Data buildFence(String fenceNo, String name) {
        ERailList.Data fence = new ERailList.Data();
        fence.fenceNo = fenceNo;
        fence.sn = deviceSn;
        fence.name = name;
        return fence;
    }

    private void showAlertTime(ERailList.AlertConfig config) {
        if (config == null) {
            return;
        }
        // Both times must be present; otherwise the alert text keeps its current value, which
        // after showResult is the all-day placeholder.
        if (!TextUtils.isEmpty(config.beginTime)
                && !TextUtils.isEmpty(config.endTime)) {
            alertTimeView.setText(
                    ERailList.converTimeToDisplay(config.beginTime) + " - " + ERailList.converTimeToDisplay(config.endTime));
        }
    }

    private void applyAlertConfig(ERailList.AlertConfig config) {
        // The tag is set even when config is null, and a tap then passes null to the notification
        // screen.
        notificationSettingsView.setTag(config);
        if (config != null) {
            // Values other than these three leave the alert text unchanged.
            switch (config.alertSwitch) {
                // 全天
                case 0:
                    alertTimeView.setText(getString(R.string.e_rail_notification_time_set_all));
                    break;

                // 定时
                case 1:
                    showAlertTime(config);
                    break;

                // 关闭
                case 2:
                    alertTimeView.setText(getString(R.string.e_rail_notification_time_set_close));
                    break;

            }
        }
    }

    private void applyResult(ERailList.Result result) {
        if (result == null) {
            return;
        }

        // alert
        applyAlertConfig(result.alertConfigObj);

        // data
        ERailList.Data fence = findFence(result.data, "1");
        refreshHomeFence(fence);
        fence = findFence(result.data, "2");
        refreshCompanyFence(fence);
    }

    /**
     * Null leaves the placeholder in place. The title changes only for a non-empty name, and the
     * address and range appear only when both address and radius are set; e.g. radius "3" is
     * parsed to 3 and formatted by getRadiusTips, while an unparsable radius hides the range and
     * keeps the address. The tag becomes this fence so the next tap edits it.
     */
    private void refreshHomeFence(ERailList.Data home) {
        if (home == null) {
            return;
        }
        if (!TextUtils.isEmpty(home.name)) {
            homeTitleView.setText(home.name);
        }
        if (!TextUtils.isEmpty(home.address) && !TextUtils.isEmpty(home.radius)) {
            homeAddrView.setVisibility(View.VISIBLE);
            homeAddrView.setText(home.address);
            try {
                int rangeKm = Integer.parseInt(home.radius);
                homeRangeView.setText(getString(R.string.e_rail_addr_range, ActivityAddERail.getRadiusTips(this, rangeKm)));
                homeRangeView.setVisibility(View.VISIBLE);
            } catch (Throwable t) {
                AppLog.warnWithTrace("ContentValues", "refreshHomeERailData", t);
                homeRangeView.setVisibility(View.GONE);
            }
        }
        homeLayout.setTag(home);
    }

    /**
     * Same rules as refreshHomeFence, applied to the company row.
     */
    private void refreshCompanyFence(ERailList.Data company) {
        if (company == null) {
            return;
        }
        if (!TextUtils.isEmpty(company.name)) {
            companyTitleView.setText(company.name);
        }
        if (!TextUtils.isEmpty(company.address) && !TextUtils.isEmpty(company.radius)) {
            companyAddrView.setVisibility(View.VISIBLE);
            companyAddrView.setText(company.address);
            try {
                int rangeKm = Integer.parseInt(company.radius);
                companyRangeView.setText(getString(R.string.e_rail_addr_range, ActivityAddERail.getRadiusTips(this, rangeKm)));
                companyRangeView.setVisibility(View.VISIBLE);
            } catch (Throwable t) {
                AppLog.warnWithTrace("ContentValues", "refreshCompanyERailData", t);
                companyRangeView.setVisibility(View.GONE);
            }
        }
        companyLayout.setTag(company);
    }

    /**
     * Returns the first entry with an equal fence number, or null for an empty number, a null or
     * empty list, or no match.
     */
    private ERailList.Data findFence(List<ERailList.Data> result, String fenceNo) {
        if (TextUtils.isEmpty(fenceNo)) {
            return null;
        }
        if (result != null && result.size() > 0) {
            for (ERailList.Data data : result) {
                if (data != null && !TextUtils.isEmpty(data.fenceNo) && data.fenceNo.equals(fenceNo)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Swaps the content for the no-network layout, whose tap retries.
     */
    private void showError() {
        noNetworkLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Reconfigures the client before each request so that the callback and credentials are
     * current.
     */
    private void refresh() {
        initIotClient();
        iotRequest.getERailList(deviceSn);
    }

    private void initViews() {

        // 通知时间设置
        notificationSettingsView = findViewById(R.id.e_rail_notification_settings);
        notificationSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Enclosure_time", "Model", deviceModel);
                openNotificationSettings((ERailList.AlertConfig) v.getTag());
            }
        });

        // 无网络状态
        noNetworkLayout = findViewById(R.id.no_network_layout);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingDialog == null) {
                    // Built lazily with this layout's context and reused for later retries.
                    loadingDialog = TextLoadingDialog.createWithResId(noNetworkLayout.getContext(), R.string.ID_Loading);
                }
                loadingDialog.show();
                refresh();
            }
        });
        contentLayout = findViewById(R.id.e_rail_layout);

        // 住家电子围栏
        homeLayout = findViewById(R.id.e_rail_home_layout);
        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddFence((ERailList.Data) v.getTag());
            }
        });
        companyLayout = findViewById(R.id.e_rail_company_layout);
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddFence((ERailList.Data) v.getTag());
            }
        });
        homeTitleView = (TextView) findViewById(R.id.e_rail_addr_title_home);
        companyTitleView = (TextView) findViewById(R.id.e_rail_addr_title_company);
        homeAddrView = (TextView) findViewById(R.id.e_rail_addr_home);
        companyAddrView = (TextView) findViewById(R.id.e_rail_addr_company);
        homeRangeView = (TextView) findViewById(R.id.e_rail_add_range_home);
        companyRangeView = (TextView) findViewById(R.id.e_rail_add_range_company);

        notificationSettingsRow = findViewById(R.id.e_rail_notification_settings);
        alertTimeView = (TextView) findViewById(R.id.e_rail_alert_time);
    }

    /**
     * Request code 8450 routes the result back to the alert branch of onActivityResult.
     */
    private void openNotificationSettings(ERailList.AlertConfig config) {
        Intent intent = new Intent(this, ActivityERailSetNotification.class);
        intent.putExtra("ARG_DATA", config);
        intent.putExtra("ARG_SN", deviceSn);
        intent.putExtra("ARG_MODEL", deviceModel);
        startActivityForResult(intent, 8450);
    }

    private void openAddFence(ERailList.Data data) {
        Intent intent = new Intent(this, ActivityAddERail.class);
        intent.putExtra("ARG_ERAIL_DATA", data);
        intent.putExtra("ARG_MODEL", deviceModel);
        // Request code 8449 routes the edited fence back to onActivityResult.
        startActivityForResult(intent, 8449);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iotRequest != null) {
            iotRequest.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only the row named by the returned fence number is updated, with no reload; other
        // numbers are ignored.
        if (requestCode == 8449) {// 编辑围栏时返回
            if (resultCode == RESULT_OK && data != null) {
                final ERailList.Data fence = (ERailList.Data) data.getSerializableExtra("RESULT_ERAIL_DATA");
                if (fence != null && !TextUtils.isEmpty(fence.fenceNo)) {
                    if (fence.fenceNo.equals("1")) {
                        refreshHomeFence(fence);
                    } else if (fence.fenceNo.equals("2")) {
                        refreshCompanyFence(fence);
                    }
                }
            }
        } else if (requestCode == 8450) {// 设置通知时回调
            if (resultCode == RESULT_OK && data != null) {
                // A non-null config updates both the alert text and the row tag used by the next
                // tap.
                ERailList.AlertConfig config = (ERailList.AlertConfig) data.getSerializableExtra("RESULT_ERAIL_DATA");
                if (config != null) {
                    applyAlertConfig(config);
                }
            }
        }
    }
}
