/*
 * Runs a settings screen shown as a full-screen dialog. It wires seven server-backed push
 * notification switches, a Wi-Fi video auto-play switch, cache size display and clearing, and rows
 * for feedback, update check, about and FAQ. Each push switch is a PushSwitch that keeps its state
 * in SettingsPrefs and, for a logged-in user, flips only after SetSwitchConfigTask reports
 * success. A change that cannot reach the server is flagged so the static uploadPushSettings can
 * resend it later. GetSwitchConfigTask reads the server's values, either into the visible switches
 * or, through syncPushSettingsFromServer, straight into the preferences. Cache work goes to
 * CacheCleaner, which reports back through the CacheCallback methods at the end.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.utils.Analytics;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.ui.FullScreenDialogFragment;

import java.util.TreeMap;

import org.json.JSONObject;

public class MySettingFragment extends FullScreenDialogFragment
        implements View.OnClickListener, CacheCleaner.CacheCallback {

    /**
     * Master switch; its state enables or disables the six switches below it through
     * applyPushEnabled.
     */
    private PushSwitch masterSwitch;
    private PushSwitch commentSwitch;
    private PushSwitch followSwitch;
    private PushSwitch rewardSwitch;
    private PushSwitch atMeSwitch;
    private PushSwitch newsSwitch;
    private PushSwitch noDisturbSwitch;
    /**
     * A plain check view rather than a PushSwitch; its value lives only in local preferences and
     * is never sent to the server.
     */
    private SimpleListCheck autoPlayWifiSwitch;

    /**
     * cacheSizeView and cacheProgress alternate: while a scan or a clear runs, the progress view
     * is visible and the size label is gone.
     */
    private TextView cacheSizeView;
    private CacheCleaner cacheCleaner;
    /**
     * Created on the first feedback tap and reused for later taps.
     */
    private FeedbackDialog feedbackDialog;
    private View cacheProgress;

    /**
     * Host activity saved in onAttach; onCalcFinished reads it to choose which empty-cache message
     * to show.
     */
    private Activity activity;

    /**
     * Retries each push switch whose last local change is still flagged as not accepted by the
     * server. Each pair maps a preference key to the config name the server uses, the same pairs
     * the fragment's click handlers send.
     */
    public static void uploadPushSettings(final Context context) {
        uploadPushSwitch(context, "PUSH_NOTIFICATION_SWITHER", "master_notice");
        uploadPushSwitch(context, "PUSH_COMMENT_NOTIFICATION_SWITHER", "comment_notice");
        uploadPushSwitch(context, "PUSH_FOLLOW_NOTIFICATION_SWITHER", "follow_notice");
        uploadPushSwitch(context, "PUSH_DASHANG_NOTIFICATION_SWITHER", "reward_notice");
        uploadPushSwitch(context, "PUSH_AT_ME_NOTIFICATION_SWITHER", "at_notice");
        uploadPushSwitch(context, "PUSH_NO_DISTURB_NOTIFICATION_SWITHER", "notice_avoid_disturb");
        uploadPushSwitch(context, "PUSH_NEWS_NOTIFICATION_SWITHER", "news_notice");
    }

    /**
     * Does nothing unless the key carries the pending flag set by PushSwitch.saveState with failed
     * true. The stored value, read as on when absent, is sent as "on" or "off". The flag is
     * cleared only when the status is 0 and the JSON errcode is 0, so any failure leaves it set
     * for the next call. Example: a logged-out user turns comments off, leaving the key false and
     * flagged; a later call sends comment_notice=off and, on errcode 0, drops the flag.
     */
    public static void uploadPushSwitch(final Context context, final String key, String configName) {
        if (SettingsPrefs.hasPushSwitcherValue(key)) {
            boolean checked = SettingsPrefs.getBoolean(key, true);
            final String value = checked ? "on" : "off";

            new SetSwitchConfigTask(context).run(new AsyncCallback<JSONObject>() {
                @Override
                public void onResult(int i, String s, JSONObject jsonObject) {
                    // Status 0 together with errcode 0 counts as success, the same test every
                    // callback in this class uses.
                    if (i == 0) {
                        if (jsonObject != null && jsonObject.optInt("errcode") == 0) {
                            SettingsPrefs.removePushSwitcherValue(key);
                        }
                    }
                }
            }, configName, value);
        }
    }

    /**
     * Binds one SimpleListCheck to one preference key. The view shows the stored value at
     * construction, and every later change goes through applyState so view and preference stay in
     * step. The optional SwitchListener hears each change, including the first one made in the
     * constructor.
     */
    static class PushSwitch {
        private String configKey;
        private SimpleListCheck switchView;
        /**
         * True from the moment a click hands off to the server request until that request's
         * callback calls setToggling(false). While set, further clicks only show a toast, so at
         * most one request per switch is in flight.
         */
        private boolean toggling;
        private SwitchListener listener;
        /**
         * Check changes coming straight from the view are saved with failed false, so they are
         * never queued for resend.
         */
        private SimpleListCheck.OnCheckChangeListener stateChangeHandler = new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                applyState(checked, false);
            }
        };


        /**
         * A null clickListener means this class installs no click handler on the view. Because
         * updateView runs at the end and calls listener at once, a listener must be able to run
         * before the constructor returns; masterSwitch's listener touches the other six switches,
         * so they have to exist first.
         */
        public PushSwitch(SimpleListCheck view,
                          String configKey,
                          View.OnClickListener clickListener,
                          SwitchListener listener) {

            this.listener = listener;
            this.switchView = view;
            switchView.setGrayColor(0xFF5B5B5B);
            this.configKey = configKey;
            if (clickListener != null) {
                switchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A switch disabled by applyPushEnabled swallows the click and shows why,
                        // instead of toggling.
                        if (switchView.isDisableSwitch()) {
                            ToastUtil.showToastById(v.getContext(), R.string.my_setting_disable_notification_switch_tips);
                            return;
                        }
                        trackNewsClick(v.getContext());
                        // Logged out: the switch flips locally at once and is flagged as failed,
                        // so uploadPushSettings can send it later. No server call is made on this
                        // path.
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            toggle(true);
                        } else if (clickListener != null) {
                            if (toggling) {
                                ToastUtil.showToastById(v.getContext(), R.string.setting_push_notifycation_on_click_doting_tips);
                                return;
                            }
                            // Set before delegating, so a second tap that arrives before the
                            // network callback is rejected by the check above.
                            toggling = true;
                            clickListener.onClick(v);
                        }
                    }
                });
            }
            this.switchView.setOnChangeListener(stateChangeHandler);
            // A key never written reads as true, so the switch starts on; this first paint is not
            // animated.
            boolean checked = SettingsPrefs.getBoolean(configKey, true);
            updateView(checked, false);
        }

        /**
         * Only the news switch reports an analytics event; any other key, or an empty one, returns
         * without effect.
         */
        private void trackNewsClick(Context context) {
            if (TextUtils.isEmpty(configKey)){
                return;
            }
            if ("PUSH_NEWS_NOTIFICATION_SWITHER".equals(configKey)) {
                Analytics.StatAgentHelper.onEvent(context, "My_Setup_clips_News_switch");
            }
        }

        public void setToggling(boolean toggling) {
            this.toggling = toggling;
        }

        /**
         * Always writes the value; with failed true it also marks the key pending. Nothing here
         * clears that mark; only uploadPushSwitch removes it after a successful upload.
         */
        public void saveState(boolean checked, boolean failed) {
            SettingsPrefs.setBoolean(configKey, checked);
            if (failed) {
                SettingsPrefs.addPushSwitcherValue(configKey);
            }
        }

        public void setState(boolean checked) {
            applyState(checked, false);
        }

        /**
         * View first, then storage. updateView also notifies the listener, so for the master
         * switch the sub-switches are enabled or disabled before the preference is written.
         */
        public void applyState(boolean checked, boolean failed) {
            updateView(checked, true);
            saveState(checked, failed);
        }

        /**
         * Called after the server accepted the opposite of the current state, so flipping locally
         * makes the view match what was sent. Example: the switch shows on, the request sends
         * "off", it succeeds, and resetState flips the switch to off.
         */
        public void resetState() {
            toggle(false);
        }

        public void toggle(boolean failed) {
            boolean checked = isChecked();
            applyState(!checked, failed);
        }

        public boolean isChecked() {
            return switchView.getChecked();
        }

        /**
         * animated is false only for the constructor's first display; every later update animates.
         */
        private void updateView(boolean checked, boolean animated) {
            switchView.setCheckedAnimated(checked, animated);
            if (listener != null) {
                listener.onStateChanged(checked);
            }
        }

        /**
         * Inverted because the view's flag means disabled.
         */
        public void setSwitchEnabled(boolean enabled) {
            switchView.setDisableSwitch(!enabled);
        }

        interface SwitchListener {
            void onStateChanged(boolean checked);
        }

    }

    /**
     * Sends one switch change. buildParams reads strings[0] as the config name and strings[1] as
     * "on" or "off", so run must be given at least these two extra arguments. The account's auth
     * token is attached as a cookie when an AccountManager instance is returned.
     */
    static class SetSwitchConfigTask extends RsaParamsTask {
        public SetSwitchConfigTask(Context context) {
            super(context);
            AccountManager account = AccountManager.getInstance();
            if (account != null) {
                setCookie(account.getAuthToken());
            }
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(AppConfig.apiHost, "/my/set_switch_config");

        }

        @Override
        protected TreeMap<String, String> buildParams(String... strings) {
            // TreeMap keeps the parameters ordered by key name, so config_type comes before
            // switch.
            TreeMap<String, String> tm = new TreeMap<>();
            String configType = strings[0];
            String switchValue = strings[1];
            tm.put("config_type", configType);
            tm.put("switch", switchValue);
            return tm;
        }

        @Override
        public Object buildBizparams(String... strings) {
            return null;
        }
    }

    /**
     * Same request setup as SetSwitchConfigTask, but with no parameters; callers read a data
     * object that holds "on" or "off" for each config name.
     */
    public static class GetSwitchConfigTask extends RsaParamsTask {
        public GetSwitchConfigTask(Context context) {
            super(context);
            AccountManager account = AccountManager.getInstance();
            if (account != null) {
                setCookie(account.getAuthToken());
            }
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(AppConfig.apiHost, "/my/get_switch_config");

        }

        @Override
        protected TreeMap<String, String> buildParams(String... strings) {
            TreeMap<String, String> tm = new TreeMap<>();
            return tm;
        }

        @Override
        public Object buildBizparams(String... strings) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createCustomView(View rootView) {
        return rootView.findViewById(R.id.real_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's return value is discarded; this layout is inflated separately and
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_my_setting, container, false);
        // All setup below runs inside one try, so an exception, such as a missing view or a failed
        // cast, is logged and the partly wired view is still returned.
        try {

            final View backView = view.findViewById(R.id.btnBack);
            backView.setOnClickListener(this);
            TextView titleView = view.findViewById(R.id.textTitle);
            titleView.setText(R.string.setting_title);
            view.findViewById(R.id.layoutFeedBack).setOnClickListener(this);
            view.findViewById(R.id.layoutCheckUpdate).setOnClickListener(this);
            view.findViewById(R.id.layoutAbout).setOnClickListener(this);
            view.findViewById(R.id.layoutClearCache).setOnClickListener(this);
            view.findViewById(R.id.layoutFAQ).setOnClickListener(this);
            cacheSizeView = (TextView) view.findViewById(R.id.cache_size);
            cacheProgress = view.findViewById(R.id.clear_cache_progress);
            cacheCleaner = new CacheCleaner();
            // The label is hidden and the progress indicator shown until onCalcFinished or
            // onCalcStopped runs.
            startCacheScan();
            // Each sub-switch follows the same pattern. A click sends the opposite of the current
            // state under its config name, and only on status 0 with errcode 0 does resetState
            // flip the view to match; otherwise the switch stays as it was and a toast reports the
            // failure. The trailing null means no SwitchListener.
            commentSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification_comment), "PUSH_COMMENT_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            // Cleared first, so the switch accepts clicks again whatever the
                            // outcome, even if the code below throws.
                            commentSwitch.setToggling(false);

                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    commentSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "comment_notice", commentSwitch.isChecked() ? "off" : "on");
                }
            }, null);

            followSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification_follow), "PUSH_FOLLOW_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            followSwitch.setToggling(false);

                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    followSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "follow_notice", followSwitch.isChecked() ? "off" : "on");
                }
            }, null);

            rewardSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification_dashang), "PUSH_DASHANG_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            rewardSwitch.setToggling(false);
                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    rewardSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "reward_notice", rewardSwitch.isChecked() ? "off" : "on");
                }
            }, null);

            atMeSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification_at_me), "PUSH_AT_ME_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            atMeSwitch.setToggling(false);
                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    atMeSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "at_notice", atMeSwitch.isChecked() ? "off" : "on");
                }
            }, null);

            newsSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification_news), "PUSH_NEWS_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            newsSwitch.setToggling(false);
                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    newsSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "news_notice", newsSwitch.isChecked() ? "off" : "on");
                }
            }, null);

            noDisturbSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification_no_disturb), "PUSH_NO_DISTURB_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            noDisturbSwitch.setToggling(false);
                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    noDisturbSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "notice_avoid_disturb", noDisturbSwitch.isChecked() ? "off" : "on");
                }
            }, null);

            // Built after the six sub-switches because its listener runs inside the constructor
            // and calls applyPushEnabled, which dereferences all six fields.
            masterSwitch = new PushSwitch((SimpleListCheck) view.findViewById(R.id.switchPushNotification), "PUSH_NOTIFICATION_SWITHER", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
                        @Override
                        public void onResult(int status, String error, JSONObject result) {
                            masterSwitch.setToggling(false);
                            try {
                                if (status == 0
                                        && result != null
                                        && result.optInt("errcode") == 0) {
                                    masterSwitch.resetState();
                                } else {
                                    ToastUtil.showToastById(getContext(), R.string.setting_push_notifycation_failed);
                                }
                            } catch (Throwable e) {
                                AppLog.warnWithTrace("MySetting", "handlePostExecute", e);
                            }
                        }
                    }, "master_notice", masterSwitch.isChecked() ? "off" : "on");
                }
            }, new PushSwitch.SwitchListener() {
                @Override
                public void onStateChanged(boolean checked) {
                    applyPushEnabled(checked);
                }
            });

            // Runs once every switch exists, since its callback sets each of them; until the reply
            // arrives, the switches show the locally stored values.
            loadPushSwitchStates();

            autoPlayWifiSwitch = (SimpleListCheck) view.findViewById(R.id.switchAutoPlayVideoOnWifi);
            autoPlayWifiSwitch.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(boolean checked) {
                    // The listener redraws the view itself, with animation, before saving.
                    autoPlayWifiSwitch.setCheckedAnimated(checked, true);
                    saveAutoPlayWifi(checked);
                }
            });
            // Called after the listener is attached; the initial value comes from
            // SettingCommon.isWifiAutoPlayVideo.
            applyAutoPlayWifi();

            // International builds hide the China-only block and the auto-play row.
            if (CommonUtils.isInternational(getContext())) {
                view.findViewById(R.id.China_Ver_layout1).setVisibility(View.GONE);
                view.findViewById(R.id.layout_autoPlayVideoOnWifi).setVisibility(View.GONE);
            }

            // With the plugin switch on, more rows are hidden and the auto-play row gets a 10dp
            // top margin. The cast assumes the row's layout params are LinearLayout.LayoutParams;
            // any other type throws and lands in the catch below.
            if (PluginSwitch.isEnabled()) {
                view.findViewById(R.id.China_Ver_layout1).setVisibility(View.GONE);
                view.findViewById(R.id.layout_layoutCheckUpdate).setVisibility(View.GONE);
                view.findViewById(R.id.China_Ver_layout2).setVisibility(View.GONE);
                view.findViewById(R.id.layout_layoutAbout).setVisibility(View.GONE);
                View v = view.findViewById(R.id.layout_autoPlayVideoOnWifi);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                if (layoutParams != null) {
                    int topPadding = (int) DensityUtils.dp2px(view.getContext(), 10f);
                    layoutParams.topMargin = topPadding;
                    v.setLayoutParams(layoutParams);
                }
            }

        } catch (Exception e) {
            AppLog.warnWithTrace("MySetting", "onCreateView", e);
        }

        return view;
    }

    // The sub-switches are only usable while the master switch is on
    private void applyPushEnabled(boolean enabled) {
        // Disabled switches still show their state; a click on one only shows a toast, as handled
        // in PushSwitch's click handler.
        commentSwitch.setSwitchEnabled(enabled);
        followSwitch.setSwitchEnabled(enabled);
        rewardSwitch.setSwitchEnabled(enabled);
        noDisturbSwitch.setSwitchEnabled(enabled);
        atMeSwitch.setSwitchEnabled(enabled);
        newsSwitch.setSwitchEnabled(enabled);
    }

    /**
     * Fetches the server's values and applies them through setState, which animates, notifies
     * listeners and writes the preferences without the pending flag. The reply is ignored unless
     * status, errcode and data all pass. A config name missing from data reads as the empty string
     * and turns that switch off; for example, data {"master_notice":"on"} leaves master on and the
     * other six off.
     */
    private void loadPushSwitchStates() {
        new GetSwitchConfigTask(getContext()).run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int status, String error, JSONObject result) {
                if (status == 0
                        && result != null
                        && result.optInt("errcode") == 0
                        && result.optJSONObject("data") != null) {
                    JSONObject data = result.optJSONObject("data");
                    commentSwitch.setState("on".equals(data.optString("comment_notice")));
                    followSwitch.setState("on".equals(data.optString("follow_notice")));
                    rewardSwitch.setState("on".equals(data.optString("reward_notice")));
                    atMeSwitch.setState("on".equals(data.optString("at_notice")));
                    noDisturbSwitch.setState("on".equals(data.optString("notice_avoid_disturb")));
                    // Setting the master here also enables or disables the sub-switches through
                    // its listener.
                    masterSwitch.setState("on".equals(data.optString("master_notice")));
                    newsSwitch.setState("on".equals(data.optString("news_notice")));
                }
            }
        });
    }

    /**
     * Static counterpart of loadPushSwitchStates for use without the fragment. It writes the seven
     * preference keys directly and touches no views, under the same missing-field rule, so absent
     * names are stored as false. Pending flags left by earlier failed uploads stay in place.
     */
    public static void syncPushSettingsFromServer(final Context context) {
        new GetSwitchConfigTask(context).run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int status, String error, JSONObject result) {
                if (status == 0
                        && result != null
                        && result.optInt("errcode") == 0
                        && result.optJSONObject("data") != null) {
                    JSONObject data = result.optJSONObject("data");
                    SettingsPrefs.setBoolean(
                            "PUSH_COMMENT_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("comment_notice")));
                    SettingsPrefs.setBoolean(
                            "PUSH_FOLLOW_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("follow_notice")));
                    SettingsPrefs.setBoolean(
                            "PUSH_DASHANG_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("reward_notice")));
                    SettingsPrefs.setBoolean(
                            "PUSH_AT_ME_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("at_notice")));
                    SettingsPrefs.setBoolean(
                            "PUSH_NO_DISTURB_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("notice_avoid_disturb")));
                    SettingsPrefs.setBoolean(
                            "PUSH_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("master_notice")));
                    SettingsPrefs.setBoolean(
                            "PUSH_NEWS_NOTIFICATION_SWITHER",
                            "on".equals(data.optString("news_notice")));
                }
            }
        });
    }

    /**
     * Only sets the view, animated; nothing is written back here.
     */
    private void applyAutoPlayWifi() {
        boolean checked = SettingCommon.isWifiAutoPlayVideo(getContext());
        autoPlayWifiSwitch.setCheckedAnimated(checked, true);
    }

    /**
     * Only the local preference changes; no server call is made for this switch.
     */
    private void saveAutoPlayWifi(boolean checked) {
        SettingsPrefs.setBoolean("WIFI_AUTO_PLAY_VIDEO_SWITHER", checked);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the rows registered in onCreateView; ids not listed fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.layoutCheckUpdate:
                startActivity(new Intent(getContext(), ActivityCheckUpdate.class));
                break;
            case R.id.layoutAbout:
                new AboutDialog(getContext()).show();
                break;
            case R.id.layoutClearCache:
                clearCache(getActivity());
                break;
            case R.id.layoutFeedBack:
                // Built lazily once and reused for later taps.
                if (feedbackDialog == null) {
                    feedbackDialog = new FeedbackDialog(getContext());
                }
                feedbackDialog.show();
                break;
            case R.id.layoutFAQ:
                openFaq(getContext());
                break;
        }
    }

    /**
     * Starts from the Chinese help page. For international builds the device language picks a
     * page, tested in the order shown so the first match wins, with English as the fallback.
     * Example: a Korean device in an international build opens faq_ko_kr.html. The page opens
     * through AccountManager.openWebPage under the FAQ title string.
     */
    public static void openFaq(Context context) {
        String faq = CommonUtils.getHttpsUrl("help.dashcam.example", "/help/android");
        if (CommonUtils.isInternational(context)) {
            String mFaqUrl;
            //繁中
            if (DeviceUtils2.isTraditionalChinese()) {
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/action/faq_tc_tc.html");
            } else if (DeviceUtils2.isRussian()) {
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/action/faq_ru_ru.html");
            } else if (DeviceUtils2.isKorean()) {
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/action/faq_ko_kr.html");
            } else if (DeviceUtils2.isChinese()) {
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/help/android");
            } else if (DeviceUtils2.isTurkish()) {
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/action/faq_turkey.html");
            } else if (DeviceUtils2.isSpanish()) {
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/action/faq_spain.html");
            } else {//英文
                mFaqUrl = CommonUtils.getHttpsUrl("help.dashcam.example", "/action/faq_en_us.html");
            }
            faq = mFaqUrl;
        }

        AccountManager.openWebPage(context, context.getString(R.string.settings_item_faq_v2), faq);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onCalcFinished can ask ActivityMain whether the cache was cleared.
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        // Detaching and dismissing both cancel the cleaner's work, so a dismissal without a detach
        // still stops it.
        stopCacheScan();
        super.onDetach();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        stopCacheScan();

        super.onDismiss(dialog);
    }

    /**
     * Each view is null-checked because onCreateView's try block may have failed before assigning
     * it. This fragment is registered as the callback before the scan starts, so results come back
     * through onCalcFinished or onCalcStopped.
     */
    private void startCacheScan() {
        if (cacheSizeView != null) {
            cacheSizeView.setVisibility(View.GONE);
        }
        if (cacheProgress != null) {
            cacheProgress.setVisibility(View.VISIBLE);
        }
        if (cacheCleaner != null) {
            cacheCleaner.setCallback(this);
            cacheCleaner.startCalcSize();
        }
    }

    /**
     * A tap does nothing when the cleaner reports no cache. Otherwise the label is hidden and the
     * progress shown until onClearFinished.
     */
    private void clearCache(Context context) {
        if (cacheCleaner != null && cacheCleaner.hasCache()) {
            if (cacheSizeView != null) {
                cacheSizeView.setVisibility(View.GONE);
            }
            if (cacheProgress != null) {
                cacheProgress.setVisibility(View.VISIBLE);
            }
            cacheCleaner.clearCache(context);
        }
    }

    private void stopCacheScan() {
        if (cacheCleaner != null) {
            cacheCleaner.cancel();
        }
    }

    /**
     * A non-zero size is formatted by FileUtil. For zero, the message depends on the host: if it
     * is ActivityMain and its recommend fragment reports the cache as cleared, "cache cleaned" is
     * shown; in every other case, "no cache". Example: size 0 after a clear in ActivityMain shows
     * cache_cleaned.
     */
    @Override
    public void onCalcFinished(long cacheSize) {
        if (cacheProgress != null) {
            cacheProgress.setVisibility(View.GONE);
        }

        if (cacheSizeView != null) {
            if (cacheSize != 0) {
                cacheSizeView.setText(FileUtil.formatFileSize(cacheSize));
            } else {
                boolean isShowEmptyCache = false;

                if(activity != null && activity instanceof ActivityMain
                        && ((ActivityMain)activity).getRecommendFragment() != null)
                    isShowEmptyCache= ((ActivityMain)activity).getRecommendFragment().isCacheCleared();

                cacheSizeView.setText(isShowEmptyCache? R.string.cache_cleaned : R.string.no_cache);
            }

            cacheSizeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the progress view; the size label stays hidden, as startCacheScan left it.
     */
    @Override
    public void onCalcStopped() {
        if (cacheProgress != null) {
            cacheProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the cleaned message without rescanning, then records the finish message through
     * DrApplication.saveCacheCode.
     */
    @Override
    public void onClearFinished() {
        if (cacheProgress != null) {
            cacheProgress.setVisibility(View.GONE);
        }

        if (cacheSizeView != null) {
            cacheSizeView.setText(R.string.cache_cleaned);
            cacheSizeView.setVisibility(View.VISIBLE);
        }
        DrApplication.saveCacheCode(R.string.clear_cache_finish);
    }
}
