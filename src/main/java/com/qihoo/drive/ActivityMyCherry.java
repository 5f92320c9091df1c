/*
 * Shows the user's cherry balance, daily-mission progress and task status, and sends taps on to
 * the screens that earn or spend cherries. Loading starts 200 ms after onCreate in refreshData,
 * which checks the network (or first reconnects through NetworkReconnector). loadSummary then runs
 * BalanceTask and parses its data field into the shared summary field. handleErrorCode splits the
 * outcome: a failure ends the pull-to-refresh and may show the no-network panel, while a success
 * broadcasts the summary, and summaryReceiver binds it to the views. The three receivers
 * registered in onCreate are unregistered in onDestroy, which also stops the sign-in helper.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.ShareVideo.ActivityLocalVideoCherry;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.v2.service.caredit.CarEditActivity;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.pojo.JavaBean.MyCherrySummary;
import com.qihoo.dr.pojo.JavaBean.SignInInfo;
import com.qihoo.dr.request.BalanceTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.NetworkReconnector;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.KeepScreenActivity;

import org.json.JSONObject;

public class ActivityMyCherry extends KeepScreenActivity {
    private NetworkReconnector refreshHelper;
    private PullToRefreshScrollView refreshView;
    private TextView noNetworkText;
    private View noNetworkView;


    /**
     * Latest summary from the server or a broadcast. It is null until the first successful load,
     * and the binding paths check for null before reading it.
     */
    private MyCherrySummary summary;
    private TextView cherryCountText;
    private View contentLayout;
    private ProgressBar dailyMissionProgressBar;
    private TextView dailyMissionProgressText, dailyMissionLimitText;
    private TextView dailyMissionFinishCountText;
    private TextView signatureStatusText;
    private View signatureView, signatureArrow;
    private TextView dailyMissionText1, dailyMissionText2;
    private TextView addCarInfoStatusText;
    private View addCarInfoView;

    /**
     * Receives summaries sent under ARG_DATA, and this is where the views actually get filled. A
     * null extra is ignored, so the previous summary stays on screen.
     */
    private BroadcastReceiver summaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyCherrySummary newSummary = intent.getParcelableExtra("ARG_DATA");
            if (newSummary != null) {
                summary = newSummary;
                bindSummary();
            }

        }
    };
    /**
     * Reloads on an external request, without the network check that refreshData and
     * refreshSummary do first.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSummary();
        }
    };

    /**
     * Marks the car-info task done locally, with no server round trip. It is ignored before the
     * first summary arrives, since there is nothing to patch yet.
     */
    private BroadcastReceiver carInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (summary != null) {
                summary.is_add_car_info = 1;
                bindSummary();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cherry);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
        textViewTitle.setText(R.string.setting_my_cherry);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();

        // The first load is posted to run 200 ms after onCreate, on the UI thread through the
        // refresh view. initViews must already have run, because refreshData touches refreshView
        // and the no-network views.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 200);
        // Each registration here is paired with an unregister in onDestroy.
        BroadcastUtils.registerCherrySummaryReceiver(this, summaryReceiver);
        BroadcastUtils.registerCherryRefreshReceiver(this, refreshReceiver);
        BroadcastUtils.registerCarInfoAddedReceiver(this, carInfoReceiver);
    }

    /**
     * Entry point for pull-down. It checks reachability against the CarBrandNames hosts, unlike
     * refreshData, which uses Constants2.hostList and can reconnect. When offline it reports
     * ERROR_CODE_NO_NETWORK through the normal error path, so the spinner still stops.
     */
    public void refreshSummary() {
        if (!NetworkUtils.isNetworkAvailable(this, CarBrandNames.getNames())) {
            handleErrorCode(ERROR_CODE_NO_NETWORK);
        } else {
            loadSummary();
        }
    }

    /**
     * Runs BalanceTask and reduces every outcome to one handleErrorCode call. A nonzero server
     * errcode is passed on; a parsed data field counts as success (0); a transport failure, null
     * body or parse exception becomes -1.
     */
    private void loadSummary() {
        BalanceTask task = new BalanceTask(this);
        task.run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int reason, String description, JSONObject jObj) {
                // The callback can arrive after the user has left, so a finishing activity's views
                // are left alone.
                if (isFinishing()) {
                    return;
                }
                int errCode;
                if (reason == 0 && jObj != null) {
                    errCode = jObj.optInt("errcode");
                    if (errCode != 0) {
                        handleErrorCode(errCode);
                        return;
                    } else {
                        try {
                            // A null result keeps the old summary. onLoadSuccess then decides by
                            // whether any summary was ever loaded.
                            MyCherrySummary obj = new Gson().fromJson(jObj.optString("data"), MyCherrySummary.class);
                            if (obj != null) {
                                summary = obj;
                            }
                            handleErrorCode(0);
                            return;
                        } catch (Exception e) {
                            AppLog.warn("ActivityMyCherry", "GetMyCherryTask", e);
                        }
                    }
                }

                // Reached when reason is nonzero, the body is null, or Gson threw.
                handleErrorCode(-1);
            }
        }, new String[0]);
    }

    /**
     * Local code, not a server errcode. refreshSummary produces it and showErrorToast maps it.
     */
    private static final int ERROR_CODE_NO_NETWORK = 110;

    /**
     * Maps an error code to a string resource and stores it through DrApplication.saveCacheCode
     * instead of showing it here. Code 1 selects the invalid-time message; 110, -1 and every other
     * code select the no-network message.
     */
    private void showErrorToast(int errCode) {
        switch (errCode) {
            case ERROR_CODE_NO_NETWORK:
                DrApplication.saveCacheCode(R.string.network_error_message_no_network);
                break;
            case 1:
                DrApplication.saveCacheCode(R.string.network_error_message_get_share_photos_invalid_time);
                break;
            default:
                DrApplication.saveCacheCode(R.string.network_error_message_no_network);
        }
    }

    private boolean hasSummary() {
        return summary != null;
    }

    /**
     * Stops the pull spinner. The no-network panel replaces the content only when nothing was ever
     * loaded, so after a failed refresh the stale data stays visible.
     */
    public void onLoadError(int errCode) {
        showErrorToast(errCode);
        refreshView.onRefreshComplete();
        if (!hasSummary()) {
            setNoNetworkState(true, getString(R.string.share_photo_message_no_network));
        }
    }

    /**
     * A success that has no summary (data parsed to null on the first load) still shows the error
     * panel, with the loading-failed text. bindSummary is not called here; the views are filled
     * when summaryReceiver receives the summary broadcast.
     */
    public void onLoadSuccess() {
        refreshView.onRefreshComplete();
        if (!hasSummary()) {
            setNoNetworkState(true, getString(R.string.toast_loading_failed));
        } else {
            BroadcastUtils.sendCherrySummary(asActivity(), summary);
        }
    }

    /**
     * 0 means success. Any other value, including -1 and ERROR_CODE_NO_NETWORK, is an error.
     */
    public void handleErrorCode(int errCode) {
        if (errCode != 0) {
            onLoadError(errCode);
        } else {
            onLoadSuccess();
        }
    }


    /**
     * Opens the help page in the in-app web view, using an HTTPS address built from
     * AppConfig.wapHost.
     */
    private void openFaq() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", CommonUtils.getHttpsUrl(AppConfig.wapHost, "/vesystem/faq"));
        startActivity(intent);
    }

    /**
     * Created on the first sign-in tap and reused after that; stopped in onDestroy.
     */
    private SignInHelper signInHelper;

    /**
     * Creates the shared helper if needed, then starts sign-in with this activity.
     */
    public void showSignIn(boolean isToast, SignInInfo signInInfo) {
        if (signInHelper == null) {
            signInHelper = new SignInHelper();
        }
        signInHelper.startSignIn(this);
    }

    /**
     * Shows a cancelable notice whose single button only dismisses it.
     */
    private void showSharePhotoDialog() {
        Dialog dlg = DialogUtils.layoutDialogWithButtonText(ActivityMyCherry.this, R.layout.dialog_notify, 0,
                R.string.my_cherry_share_photo_dlg_tips, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, R.string.ID_hao);
        dlg.setCancelable(true);
        dlg.show();
    }

    /**
     * Read once when the class is initialised.
     */
    private static final String exchangeUrl = FragmentSetting.jifenHomeUrl;

    /**
     * Does nothing when there is no account manager or the user is logged out. Otherwise it passes
     * the account's Q, T and qid values, the page title and the browser flags to the web view.
     */
    private void openExchange() {
        AccountManager accMgr = AccountManager.getInstance();
        if (null != accMgr && accMgr.isLoggedIn()) {
            Intent intent = new Intent(ActivityMyCherry.this, WebViewActivity.class);
            intent.putExtra("url", exchangeUrl);

            intent.putExtra("title", ActivityMyCherry.this.getString(R.string.setting_item_cherry_exchange));
            intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);

            intent.putExtra("Q", accMgr.getQ());
            intent.putExtra("T", accMgr.getT());
            intent.putExtra("qid", accMgr.getQid());

            intent.putExtra("KEY_SUPPORT_ALL", true);
            ActivityMyCherry.this.startActivity(intent);
        }
    }

    /**
     * Looks up every view that bindSummary and setNoNetworkState use, and wires the click
     * handlers. It must run before any load starts, which onCreate ensures.
     */
    private void initViews() {
        findViewById(R.id.check_cherry_account_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMyCherry.this, ActivityMyCherryAccountDetail.class));
            }
        });
        contentLayout = findViewById(R.id.my_cherry_layout);
        noNetworkText = (TextView) findViewById(R.id.text_no_network);
        noNetworkView = findViewById(R.id.no_network);
        // Tapping the error panel retries through the full refreshData path, including
        // reconnection.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        refreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_view);
        // Only pull-down is enabled; pull-up is not handled.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshSummary();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        cherryCountText = (TextView) findViewById(R.id.my_cherry_count);
        dailyMissionProgressBar = (ProgressBar) findViewById(R.id.daily_mission_progress_bar);
        dailyMissionProgressText = (TextView) findViewById(R.id.daily_mission_progress);
        dailyMissionLimitText = (TextView) findViewById(R.id.daily_mission_limit);
        dailyMissionFinishCountText = (TextView) findViewById(R.id.daily_mission_finish_count);
        View dailyMissionFinishLayout = findViewById(R.id.daily_mission_finish_layout);
        TextView publishPhotoGetCountText = (TextView) findViewById(R.id.publish_photo_get_count);
        TextView publishVideoGetCountText = (TextView) findViewById(R.id.publish_video_get_count);
        TextView shareGetCountText = (TextView) findViewById(R.id.share_get_count);

        signatureStatusText = (TextView) findViewById(R.id.daily_signature_status);
        signatureArrow = findViewById(R.id.daily_signature_arrow);
        signatureView = findViewById(R.id.daily_signature);
        dailyMissionText1 = (TextView) findViewById(R.id.daily_mission_text1);
        dailyMissionText2 = (TextView) findViewById(R.id.daily_mission_text2);
        findViewById(R.id.cherry_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaq();
            }
        });
        findViewById(R.id.publish_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(asActivity(), ActivityLocalPhotoCherry.class));
            }
        });
        findViewById(R.id.publish_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(asActivity(), ActivityLocalVideoCherry.class));
            }
        });
        findViewById(R.id.share_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePhotoDialog();
            }
        });
        findViewById(R.id.consume_cherry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExchange();
            }
        });
        signatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps, so sign-in is not started twice.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                showSignIn(false, null);
            }
        });
        findViewById(R.id.get_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tab index 1 opens the gift tab of the account detail screen.
                Intent intent = new Intent(asActivity(), ActivityMyCherryAccountDetail.class);
                intent.putExtra("ARG_TAB_INDEX", 1);
                startActivity(intent);
            }
        });
        addCarInfoView = findViewById(R.id.add_car_info);
        addCarInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done state for this row is set by carInfoReceiver when its broadcast
                // arrives.
                CarEditActivity.start(v.getContext(), CarEditActivity.EditMode.ADD);
            }
        });
        addCarInfoStatusText = (TextView) findViewById(R.id.add_car_info_status);
    }

    /**
     * Fills every widget from summary. It returns early when summary is null, which also protects
     * updateDailyMission, since that method reads summary directly.
     */
    public void bindSummary() {
        if (summary == null) {
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);

        cherryCountText.setText(String.valueOf(summary.total_balance));
        // Max is set before progress so the bar clamps against the new limit. For example, 30
        // achieved against a limit of 50 draws a bar that is 60% full.
        dailyMissionProgressBar.setMax(summary.total_amount_limit);
        dailyMissionProgressBar.setProgress(summary.achieve_total_amount);

        dailyMissionProgressText.setText(String.valueOf(summary.achieve_total_amount));
        dailyMissionLimitText.setText(String.valueOf(summary.total_amount_limit));
        updateDailyMission(summary.achieve_total_amount);

        // When is_signed is 1, the row is locked: the arrow is hidden and clicks are off, so the
        // sign-in handler cannot run. Any other value enables the row again.
        if (summary.is_signed == 1) {
            signatureStatusText.setText(R.string.cherry_have_finished);
            signatureArrow.setVisibility(View.INVISIBLE);
            signatureView.setClickable(false);
            signatureStatusText.setTextColor(getResources().getColor(R.color.cherry_finish_text_color));
        } else {
            signatureStatusText.setText(R.string.cherry_have_not_finished);
            signatureArrow.setVisibility(View.VISIBLE);
            signatureView.setClickable(true);
            signatureStatusText.setTextColor(getResources().getColor(R.color.cherry_no_finish_text_color));
        }
        if (summary.is_add_car_info == 1) {
            addCarInfoStatusText.setText(R.string.cherry_have_finished);
            addCarInfoView.setClickable(false);
        } else {
            addCarInfoStatusText.setText(R.string.cherry_add_car_info_statue_none);
            addCarInfoView.setClickable(true);
        }
    }

    /**
     * Picks the mission texts by comparing against the limit. For example, 30 of 50 gives the
     * in-progress pair (text1, text3), while 50 or more of 50 gives the finished pair (text4,
     * text5). It reads summary directly, so the caller must make sure summary is non-null.
     */
    private void updateDailyMission(int achievedAmount) {
        if (dailyMissionFinishCountText != null) {
            dailyMissionFinishCountText.setText(getString(R.string.cherry_daily_mission_finish_text2, summary.achieve_total_amount));
        }
        if (achievedAmount < summary.total_amount_limit) {
            dailyMissionText1.setText(R.string.cherry_daily_mission_finish_text1);
            dailyMissionText2.setText(R.string.cherry_daily_mission_finish_text3);
        } else {
            dailyMissionText1.setText(R.string.cherry_daily_mission_finish_text4);
            dailyMissionText2.setText(R.string.cherry_daily_mission_finish_text5);
        }
    }

    /**
     * Swaps the whole pull-to-refresh area with the error panel. A null msg keeps the panel's
     * previous text.
     */
    private void setNoNetworkState(boolean isNoNetwork, String msg) {
        if (isNoNetwork) {
            if (msg != null) {
                noNetworkText.setText(msg);
            }
            refreshView.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.VISIBLE);
        } else {
            noNetworkView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    private void reload() {
        loadSummary();
    }

    /**
     * Puts the pull view into its refreshing state, so the spinner shows while the load runs.
     * onLoadSuccess and onLoadError end that state with onRefreshComplete.
     */
    private void finishRefresh() {
        if (refreshView != null) {
            refreshView.setRefreshing();
            AppLog.warn("ActivityMyCherry", "setRefreshing");
        }
    }

    /**
     * Hides the error panel first, so a retry shows the content area. When online it loads at
     * once. When offline it asks NetworkReconnector to reconnect and loads only after success, or
     * loads directly when reconnectIfCarWifi returns false.
     */
    private void refreshData() {
        setNoNetworkState(false, null);
        if (NetworkUtils.isNetworkAvailable(this, Constants2.hostList)) {
            reload();
            finishRefresh();
        } else {
            if (refreshHelper == null) {
                // Built once and kept, so repeated retries share one reconnector and its
                // callbacks.
                refreshHelper = new NetworkReconnector(asActivity(), new NetworkReconnector.ReconnectCallback() {

                    @Override
                    public void onReconnectNetworkSuccess() {
                        reload();
                        finishRefresh();
                    }

                    @Override
                    public void onReconnectNetworkTimeout() {
                        // A reconnect timeout shows the error panel even if a summary is already
                        // on screen.
                        setNoNetworkState(true, getString(R.string.share_photo_message_no_network));
                    }

                    @Override
                    public void doDisconnectCamera() {
                        DrApplication.getInstance().disconnectCamera(!NetworkUtils.isCarWifiEnabled());
                    }
                });
            }
            if (!refreshHelper.reconnectIfCarWifi(Constants2.hostList)) {
                reload();
                finishRefresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the three receivers from onCreate, so no broadcast reaches a destroyed
        // activity.
        BroadcastUtils.unregisterReceiver(this, summaryReceiver);
        BroadcastUtils.unregisterReceiver(this, refreshReceiver);
        BroadcastUtils.unregisterReceiver(this, carInfoReceiver);
        if (signInHelper != null) {
            signInHelper.stop();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and end are paired between onResume and onPause under page_cherry.
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_cherry");
    }

    @Override
    protected void onPause() {
        StatAgentHelper.onPageEnd(this, "page_cherry");
        StatAgentHelper.onPause(this);
        super.onPause();
    }

    /**
     * Lets anonymous listeners and callbacks get this activity without writing
     * ActivityMyCherry.this.
     */
    private Activity asActivity() {
        return this;
    }
}
