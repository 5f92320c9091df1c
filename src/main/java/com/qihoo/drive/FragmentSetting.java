/*
 * Drives the account "me" screen inside the main activity: an account header, follower and message
 * counts, local photo and video counts, and entries that open web pages and activities.
 * onCreateView inflates and binds the views and registers broadcast receivers for head image,
 * refresh, cherry, follow and logout events, and onDestroyView unregisters them. onLazyLoad and
 * onResume refresh the login header and start the photo and video scans. Taps that need an account
 * call requireLogin, which stores a numeric pending action and starts login. On the next onResume,
 * handlePendingAction replays that action once the login broadcast has set pendingReady. Follower
 * counts are compared with a per-account baseline kept in SettingsPrefs, which produces the "+N"
 * new fans badge.
 */
package com.qihoo.drive;

import com.qihoo.drive.DrAccount.WebViewActivity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.ShareVideo.ActivityLocalVideo;
import com.qihoo.dr.community.ActivityNewProfile;
import com.qihoo.dr.community.BtnFollow;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.MySharePhotoDialog;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.community.v2.util.AppUtils;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.pojo.JavaBean.MyCherrySummary;
import com.qihoo.dr.pojo.JavaBean.MyInfo;
import com.qihoo.dr.pojo.JavaBean.SignInInfo;
import com.qihoo.dr.pojo.LocalPhotoList;
import com.qihoo.dr.pojo.LocalVideoList;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BindRecordInfoUtils;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.pojo.JavaBean.UnreadMsgCount;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.LazyFragment;

import java.io.File;

/**
 * LazyFragment supplies the onLazyLoad, onVisible, onInvisible and onUserInvisible hooks
 * overridden below. The fragment is the click listener for every row wired in bindViews, and
 * onClick dispatches on the view id.
 */
public class FragmentSetting extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "FragmentSetting";
    /**
     * Stays null until onCreateView inflates the layout, so findChildView returns null for every
     * id before then.
     */
    private View rootView = null;
    private TextView msgCountView;
    private View newMsgDot;
    /**
     * Null until setUnreadMsgCount or resetCounters assigns it. refreshMsgCount and openMyMessages
     * read it without a null check.
     */
    private UnreadMsgCount unreadMsgCount;

    /**
     * Created on the first sign-in tap and reused after that. onDestroyView stops it.
     */
    private SignInHelper signInHelper;
    /**
     * Static, so it is shared by every instance. onResume adopts it as videoList when set, and
     * startVideoScan nulls it on each call, so a value lasts only until the next scan starts.
     */
    public static LocalVideoList cachedVideoList;
    /**
     * Built once when the class loads, from AppConfig.wapHost, and opened by openCherryExchange.
     */
    public static final String jifenHomeUrl = CommonUtils.getHttpsUrl(AppConfig.wapHost, "/jifen/home");

    private TextView photoCountView;
    private TextView videoCountView;
    private TextView cherryCountView;
    private TextView shareCountView;
    private TextView followCountView;
    private TextView followedCountView;
    /**
     * The number of followers gained since the stored baseline. Example: a baseline of 10 and 13
     * followers gives 3. updateFollowerCount and resetCounters set it back to 0.
     */
    public int newFansCount;
    private TextView newFollowedCountView;
    private TextView friendCountView;

    /**
     * Each list fills itself asynchronously. The matching scanning flag below stops a second scan
     * from starting on the same list while one is still running.
     */
    private LocalPhotoList photoList = new LocalPhotoList();
    private LocalVideoList videoList = new LocalVideoList();
    private boolean isPhotoScanning = false;
    private boolean isVideoScanning = false;

    private SimpleDraweeView headImageView;
    private ActivityMain mainActivity;
    private MyInfo myInfo;
    /**
     * Set by headImageReceiver and consumed by refreshHeadImage. It is kept while the fragment is
     * not resumed, so onResume can apply it later.
     */
    private String pendingHeadImagePath;
    /**
     * 0 means nothing is waiting. requireLogin stores the caller's code: 0 head image, 1 mall, 2
     * door installation, 6 profile, 7 cherry, 8 my page, 9 pending page, 10 following, 11
     * followers, 12 deferred web page, 14 friends. handlePendingAction also accepts 5.
     */
    private int pendingAction;
    private TextView userNameView;
    private MySharePhotoDialog communityPresenter;
    private AccountDialog shareDialog;
    /**
     * Set true by mLoginReceiver when an action is waiting. onResume sets it false after each
     * handlePendingAction, so a pending action replays only on the resume that follows a login
     * broadcast.
     */
    private boolean pendingReady = true;

    /**
     * Target of an IoT web page held across the login started by openWebViewAfterLogin.
     * mLoginSuccessBroadcast reads it and then nulls it.
     */
    private String pendingLoginUrl;
    private String pendingLoginTitle;
    /**
     * Registered against the activity rather than the application context.
     * unregisterFollowReceiver passes the activity as well, so both calls must happen while
     * getActivity() returns the same activity.
     */
    private void registerFollowReceiver() {
        BroadcastUtils.registerFollowChangedReceiver(getActivity(), mFollowChangedReceiver);
    }

    private void unregisterFollowReceiver() {
        BroadcastUtils.unregisterReceiver(getActivity(), mFollowChangedReceiver);
    }

    /**
     * Maps the FollowResult success flag to +1 or -1. A missing extra throws when result is
     * dereferenced, and the catch swallows it, so the count stays unchanged.
     */
    private BroadcastReceiver mFollowChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mFollowChangedReceiver onRefresh() " + intent.getAction());
            try {
                BtnFollow.FollowResult result = intent.getParcelableExtra("ARG_DATA");
                adjustFollowingCount(result.success ? 1 : -1);
            } catch (final Exception e) {
                // DO NOTHING
            }
        }
    };

    /**
     * No-op until setMyInfo has delivered data. The count is clamped at zero: at 0, a -1 leaves 0
     * rather than -1. Example: 5 with -1 gives 4, and the view shows "4".
     */
    private void adjustFollowingCount(int value) {
        if (myInfo == null || myInfo.data == null) return;
        myInfo.data.followings_num += value;
        if (myInfo.data.followings_num < 0) {
            myInfo.data.followings_num = 0;
        }
        followCountView.setText(String.valueOf(myInfo.data.followings_num));
    }

    /**
     * The extra carries a file path, not a bitmap. It is stored first so that refreshHeadImage,
     * which may defer, can still find it on a later onResume.
     */
    private BroadcastReceiver headImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String fileName = intent.getStringExtra("ARG_HEAD_IMAGE_BITMAP");
            pendingHeadImagePath = fileName;
            try {
                refreshHeadImage();
            } catch (Exception e) {
                AppLog.debugWithTrace(TAG, "refreshHeadImage()", e);
            }
        }
    };

    /**
     * When the view is not built yet, the count is dropped rather than stored, so the parent must
     * call again after onCreateView.
     */
    public void setUnreadMsgCount(UnreadMsgCount count) {
        //视图可能还没创建,需要先判空
        if(msgCountView == null) {
            return;
        }

        unreadMsgCount = count;

        refreshMsgCount();
    }

    /**
     * Any positive total shows the count in parentheses, for example "(3)", together with the red
     * dot. Zero or a negative total hides both.
     */
    public void refreshMsgCount() {
        int totalCount = unreadMsgCount.getTotalUnreadCount(AppContext.getContext());

        AppLog.warn(TAG, "1112refreshMsgCount totalCount = " + totalCount);

        if (totalCount > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            msgCountView.setText("(" + totalCount + ")");
            //如果有未读消息,显示小红点,如果没有未读消息不显示小红点
            newMsgDot.setVisibility(View.VISIBLE);
        } else {
            msgCountView.setVisibility(View.GONE);
            newMsgDot.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters itself on the first broadcast, so each requireLogin gets one notification.
     * pendingReady is raised only if a pending action is still stored.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(AppContext.getContext(), mLoginReceiver);
            if (FragmentSetting.this.getPendingAction() != 0) {
                pendingReady = true;
            }
        }
    };
    /**
     * Acts only when the user is still logged out after cancelling. It then drops the IoT
     * continuation receiver and clears the pending action so that onResume replays nothing. If
     * login did complete, the pending action is left in place.
     */
    private BroadcastReceiver mLoginCancelBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(AppContext.getContext(), mLoginCancelBroadcast);
            try {
                AppLog.warn(TAG, "mLoginCancelBroadcast onReceive DrApplication.getInstance().getAccountManager().isLogined() = " + DrApplication.getInstance().getAccountManager().isLogined());
                if (!DrApplication.getInstance().getAccountManager().isLogined()) {
                    BroadcastUtils.unregisterReceiver(context, mLoginSuccessBroadcast);
                    clearPendingAction();
                }
            } catch (final Throwable e) {
                AppLog.warnWithTrace(TAG, "mLoginCancelBroadcast onReceive", e);
            }
        }
    };
    /**
     * Forwards any refresh broadcast to the parent FragmentMain, which recounts its unread
     * messages.
     */
    private BroadcastReceiver mainRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshParentMain();
        }
    };
    /**
     * A logout broadcast triggers the same reset as a local logout.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logoutAndResetAccount();
        }
    };

    /**
     * Uses the application context, so the receiver is tied to onCreateView and onDestroyView
     * rather than to the activity.
     */
    public void registerLogoutReceiver() {
        BroadcastUtils.registerLogoutReceiver(AppContext.getContext(), logoutReceiver);
    }

    public void unregisterLogoutReceiver() {
        BroadcastUtils.unregisterReceiver(AppContext.getContext(), logoutReceiver);
    }

    /**
     * Does nothing when the fragment is not hosted in a FragmentMain; the instanceof test already
     * rejects null.
     */
    private void refreshParentMain() {
        Fragment fg = getParentFragment();
        if (fg != null && fg instanceof FragmentMain) {
            FragmentMain main = (FragmentMain) fg;
            main.refreshMsgCount();
        }
    }

    /**
     * Called after every click in onClick, including ids with no case, so the parent drawer always
     * closes.
     */
    private void updateParentMain() {
        Fragment fg = getParentFragment();
        if (fg != null && fg instanceof FragmentMain) {
            FragmentMain main = (FragmentMain) fg;
            main.closeDrawer();
        }
    }

    /**
     * The reference is stored even when it is null or has no data, and views are updated only when
     * data is present. A stored baseline of 10 with 13 followers shows 13 and the "+3" badge (when
     * the push-follow setting is on) and leaves the baseline at 10, so "+3" stays until
     * updateFollowerCount saves a new one. A baseline of -1 or 0 fails the > 0 test and takes the
     * else branch, which saves 13 as the first baseline.
     */
    public void setMyInfo(MyInfo myInfo) {
        this.myInfo = myInfo;
        if (myInfo == null || myInfo.data == null) return;

        shareCountView.setText("(" + String.valueOf(this.myInfo.data.share_num) + ")");
        cherryCountView.setText(AppUtils.getFormattedString(R.string.setting_cherry_count, new Object[]{String.valueOf(this.myInfo.data.amount)}));
        followCountView.setText(String.valueOf(this.myInfo.data.followings_num));
        friendCountView.setText(String.valueOf(myInfo.data.friends_num));
        setVipVisible(myInfo.data.vip == 1);
        // Copies the VIP flag into the account manager as well, so later updateAccountState calls
        // read the same value.
        AccountManager dManager = DrApplication.getInstance().getAccountManager();
        if (dManager != null)
            dManager.setVip(myInfo.data.vip);
        // The stored long is cast to int. -1 is the default when no baseline has been saved for
        // this account.
        int myFollowedCount = (int) SettingsPrefs.getLong(SettingsPrefs.getAccountSetting("MY_FOLLOWED_COUNT_"), -1L);
        if (myFollowedCount > 0 && this.myInfo.data.followers_num > myFollowedCount) {
            followedCountView.setText(String.valueOf(this.myInfo.data.followers_num));
            newFansCount = this.myInfo.data.followers_num - myFollowedCount;

            AppLog.warn(TAG, "1112refreshMyInfo mNewFansCount = " + newFansCount);

            if (SettingCommon.getConfigBoolean(AppContext.getContext(), "PUSH_FOLLOW_NOTIFICATION_SWITHER", true)) {
                newFollowedCountView.setText("+" + newFansCount);
                newFollowedCountView.setVisibility(View.VISIBLE);
            }
        } else {
            followedCountView.setText(String.valueOf(this.myInfo.data.followers_num));
            newFollowedCountView.setVisibility(View.GONE);
            // Writes the baseline only when it differs, which also covers the follower count
            // dropping below the stored value.
            if (this.myInfo.data.followers_num != myFollowedCount) {
                saveFollowedCount(this.myInfo.data.followers_num);
            }
        }
    }

    /**
     * Putting the baselines back to -1 means the next setMyInfo only records counts and shows no
     * stale "+N". unreadMsgCount is replaced before refreshMsgCount, which needs it to be
     * non-null.
     */
    public void resetCounters() {
        // clearCountViews nulls myInfo, so adjustFollowingCount and updateFollowerCount have
        // nothing to act on until the next setMyInfo.
        clearCountViews();
        newFansCount = 0;
        unreadMsgCount = new UnreadMsgCount();
        refreshMsgCount();

        // These three keys are scoped to the current account through getAccountSetting. The push
        // message key below is set directly and so is not scoped.
        SettingsPrefs.setLong(SettingsPrefs.getAccountSetting("MY_FOLLOWED_COUNT_"), -1L);
        SettingsPrefs.setLong(SettingsPrefs.getAccountSetting("MY_READED_COMMENT_COUNT_"), -1L);
        SettingsPrefs.setLong(SettingsPrefs.getAccountSetting("MY_READED_REWARD_COUNT_"), -1L);

        SettingsPrefs.setLong("MY_READED_PUSH_MSG_COUNT_NEW", -1L);
    }

    /**
     * myInfo is cleared at once. The text reset is queued with View.post and runs after the caller
     * returns. The cherry label keeps its formatted string with "0" instead of being blanked.
     */
    private void clearCountViews() {
        myInfo = null;
        shareCountView.post(new Runnable() {
            @Override
            public void run() {
                shareCountView.setText("");
                cherryCountView.setText(AppUtils.getFormattedString(R.string.setting_cherry_count, new Object[]{"0"}));
                followCountView.setText("0");
                followedCountView.setText("0");
                friendCountView.setText("0");
                newFollowedCountView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The value compared by setMyInfo and updateFollowerCount to detect new followers.
     */
    private void saveFollowedCount(int value) {
        SettingsPrefs.setLong(SettingsPrefs.getAccountSetting("MY_FOLLOWED_COUNT_"), value);
    }

    /**
     * Shows total_balance from the cherry summary without updating myInfo. A later setMyInfo
     * overwrites the label with myInfo.data.amount.
     */
    private void updateCherryCount(MyCherrySummary myCherrySummary) {
        cherryCountView.setText(AppUtils.getFormattedString(R.string.setting_cherry_count, new Object[]{String.valueOf(myCherrySummary.total_balance)}));
    }

    /**
     * Broadcasts with no summary extra are ignored.
     */
    private BroadcastReceiver cherryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyCherrySummary myCherrySummary = intent.getParcelableExtra("ARG_DATA");
            if (myCherrySummary == null) return;
            updateCherryCount(myCherrySummary);
        }
    };

    /**
     * All binding sits inside one NullPointerException catch. A view missing from the inflated
     * layout stops binding at that point, and every field assigned after it stays null.
     */
    private void bindViews() {
        try {
            View mAccountHeadImage = findChildView(R.id.account_head_image);
            mAccountHeadImage.setOnClickListener(this);
            findChildView(R.id.tv_login).setOnClickListener(this);
            findChildView(R.id.my_msg).setOnClickListener(this);
            findChildView(R.id.layoutHelp).setOnClickListener(this);
            findChildView(R.id.layout360mall).setOnClickListener(this);
            findChildView(R.id.layout_door_installation).setOnClickListener(this);
            findChildView(R.id.layout_install_video_help).setOnClickListener(this);

            // The same view that received the click listener above. It is kept as the header image
            // target for updateAccountState and refreshHeadImage.
            headImageView = (SimpleDraweeView) findChildView(R.id.account_head_image);
            userNameView = (TextView) findChildView(R.id.account_user_name);

            findChildView(R.id.layout_common_setting).setOnClickListener(this);
            findChildView(R.id.my_photo).setOnClickListener(this);
            findChildView(R.id.my_video).setOnClickListener(this);
            photoCountView = (TextView) findChildView(R.id.setting_photo_count);
            videoCountView = (TextView) findChildView(R.id.setting_video_count);
            cherryCountView = (TextView) findChildView(R.id.my_cherry_count);
            shareCountView = (TextView) findChildView(R.id.my_share_count);
            followCountView = (TextView) findChildView(R.id.my_follow_count);
            followedCountView = (TextView) findChildView(R.id.my_followed_count);
            newFollowedCountView = (TextView) findChildView(R.id.my_new_followed_count);
            friendCountView = (TextView) findChildView(R.id.my_friend_count);

            findChildView(R.id.my_cherry_count).setOnClickListener(this);
            findChildView(R.id.my_follow_count_layout).setOnClickListener(this);
            findChildView(R.id.my_followed_count_layout).setOnClickListener(this);
            findChildView(R.id.my_friend_count_layout).setOnClickListener(this);

            findChildView(R.id.my_drving_track).setOnClickListener(this);

            findChildView(R.id.cherry_exchange).setOnClickListener(this);

            // The sign-in entry is null-checked before its listener is set.
            View daily_signature_tv = findChildView(R.id.daily_signature);
            if (daily_signature_tv != null) {
                daily_signature_tv.setOnClickListener(this);
            }

            View shareCountLayout = findChildView(R.id.my_share_count_layout);
            // International builds show the title bar and hide the account, message, help, share
            // count and cherry exchange blocks. The share count layout gets a click listener only
            // in the other branch.
            if (com.qihoo.dr.utils.CommonUtils.isInternational(AppContext.getContext())) {
                findChildView(R.id.setting_title_layout).setVisibility(View.VISIBLE);
                findChildView(R.id.account_layout).setVisibility(View.GONE);
                findChildView(R.id.my_msg_layout).setVisibility(View.GONE);
                findChildView(R.id.help_layout).setVisibility(View.GONE);
                shareCountLayout.setVisibility(View.GONE);
                findChildView(R.id.cherry_exchange_layout).setVisibility(View.GONE);
            } else {
                shareCountLayout.setOnClickListener(this);
            }

            if (PluginSwitch.isEnabled()) {//插件模式:隐藏头像和签到入口,显示返回按钮
                mAccountHeadImage.setVisibility(View.GONE);
                daily_signature_tv.setVisibility(View.GONE);
                View backView = findChildView(R.id.button_back);
                // In plugin mode the back button finishes the hosting activity.
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the field on each call, so it returns null both before inflation and when the id is
     * absent.
     */
    private View findChildView(int id) {
        View rootView = this.rootView;
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // On a restore, an existing presenter is pointed back at the main activity's main
        // fragment. This only happens when communityPresenter is set.
        if (savedInstanceState != null) {
            if (communityPresenter != null) {
                communityPresenter.setCallback(mainActivity.getMainFragment());
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        msgCountView = (TextView) rootView.findViewById(R.id.setting_msg_count);
        //未读消息小红点
        newMsgDot = rootView.findViewById(R.id.new_msg_dot);

        bindViews();

        // All receivers except the follow one are registered with the application context and are
        // unregistered in onDestroyView. The login and cancel receivers, registered later by
        // requireLogin, are also removed there in case login never finished.
        BroadcastUtils.registerHeadImageReceiver(AppContext.getContext(), headImageReceiver);
        BroadcastUtils.registerRefreshReceiver(AppContext.getContext(), mainRefreshReceiver);
        BroadcastUtils.registerCherryRefreshReceiver(AppContext.getContext(), cherryReceiver);
        registerFollowReceiver();

        registerLogoutReceiver();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes the fragment usable only inside ActivityMain. mainActivity backs
        // openMall, openDoorInstallation and AccountDialog, and is nulled in onDetach.
        this.mainActivity = (ActivityMain) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mainActivity = null;
    }

    @Override
    public void onDestroyView() {
        BroadcastUtils.unregisterReceiver(AppContext.getContext(), headImageReceiver);
        BroadcastUtils.unregisterReceiver(AppContext.getContext(), mLoginReceiver);

        BroadcastUtils.unregisterReceiver(AppContext.getContext(), mLoginCancelBroadcast);
        BroadcastUtils.unregisterReceiver(AppContext.getContext(), mainRefreshReceiver);
        BroadcastUtils.unregisterReceiver(AppContext.getContext(), cherryReceiver);
        unregisterFollowReceiver();
        // The sign-in helper exists only if the user tapped sign-in during this view's lifetime.
        if (signInHelper != null) {
            signInHelper.stop();
        }

        unregisterLogoutReceiver();

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cherry_exchange:
                openCherryExchange();
                break;
            case R.id.my_drving_track:
                openDrivingTrack();
                break;
            case R.id.account_head_image:
            case R.id.tv_login:
                onHeadImageClick();
                break;
            case R.id.my_cherry_count:
                openMyCherry();
                break;
            case R.id.my_follow_count_layout:
                onFollowingClick();
                break;
            case R.id.my_followed_count_layout:
                onFollowerClick();
                break;
            case R.id.my_friend_count_layout:
                onFriendClick();
                break;
            case R.id.my_share_count_layout:
                onProfileClick();
                break;
            case R.id.my_msg:
                openMyMessages();
                break;
            case R.id.my_photo:
                openLocalPhotos();
                break;
            case R.id.my_video:
                openLocalVideos();
                break;
            case R.id.layout360mall:
                openMall();
                break;
            case R.id.daily_signature:
                onDailySignatureClick();
                break;
            case R.id.layoutHelp:
                // The help page URL is built from Constants2.wapHost here, while jifenHomeUrl uses
                // AppConfig.wapHost.
                String jumpUrl = com.qihoo.dr.utils.CommonUtils.getHttpsUrl(Constants2.wapHost, "/help/android");
                AccountManager.startWebView(getActivity(), getString(R.string.setting_help), jumpUrl);
                break;
            case R.id.layout_door_installation:
                openDoorInstallation();
                break;
            case R.id.layout_install_video_help:
                openInstallVideoHelp();
                break;
            case R.id.layout_common_setting:
                // A new settings fragment is shown through the child fragment manager on each tap,
                // tagged with its class string.
                new MySettingFragment().show(getChildFragmentManager(), MySettingFragment.class.toString());
                break;
            default:
                break;
        }
        updateParentMain();
    }

    private void onDailySignatureClick() {
        // Repeated quick taps are ignored, so only one sign-in flow starts.
        if (CommonUtils.isDoubleClick()) return;
        showSignIn(false, null);
    }

    /**
     * Both parameters are ignored. Every call reuses one SignInHelper and starts it from the
     * current activity.
     */
    public void showSignIn(boolean isLogged, SignInInfo info) {
        if(signInHelper == null) {
            signInHelper = new SignInHelper();
        }
        signInHelper.startSignIn(getActivity());
    }

    private void openCherryExchange() {
        // Requires login, shows no mobile-data prompt, passes no usid, uses the standard web view
        // and sets KEY_SUPPORT_ALL.
        openWebViewWithOptions(jifenHomeUrl, getString(R.string.setting_item_cherry_exchange), true, false, null, false, true);
    }

    private void openDrivingTrack() {
        // Opens the IoT web view with the stored IoT session as usid. The session defaults to an
        // empty string when none was saved.
        openWebView(IotHttpClient.trackListUrl, getString(R.string.setting_item_my_drving_track), true, false, SettingCommon.getConfigString(getActivity(), "IOT_LOGING_SESSION", ""), true);
    }

    private void openWebView(String url, String title, boolean bNeedLogin, boolean bNeedNotify3G, String usid, boolean useIotWebView) {
        openWebViewWithOptions(url, title, bNeedLogin, bNeedNotify3G, usid, useIotWebView, false);
    }

    /**
     * Central web page launcher. It first drops any waiting IoT login continuation, then returns
     * early on an empty URL or no network (with a toast). Pages that need no login start right
     * away. Logged-in users get usid and Q, T and qid; IoT pages also get the nickname and the
     * bound device SN when one exists. Logged-out IoT requests wait on mLoginSuccessBroadcast; the
     * others store their options and use requireLogin(12), so handlePendingAction reopens the page
     * on resume.
     */
    private void openWebViewWithOptions(String url, String title, boolean bNeedLogin, boolean bNeedNotify3G, String usid, boolean useIotWebView, boolean supportAll) {
        // The usid is masked as "***" only when it is non-empty. Null or empty values are printed
        // as they are.
        AppLog.warn(TAG, "startWebViewActivity url = " + url + " title = " + title + " bNeedLogin = " + bNeedLogin
                + " bNeedNotify3G = " + bNeedNotify3G + " usid = " + (TextUtils.isEmpty(usid) ? usid : "***"));

        BroadcastUtils.unregisterReceiver(AppContext.getContext(), mLoginSuccessBroadcast);
        if (TextUtils.isEmpty(url)) return;

        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext(), Constants2.hostList)) {
            ToastUtil.showToast(AppContext.getContext(), AppContext.getContext().getString(R.string.network_error_message_no_network));
            return;
        }
        FragmentActivity activity = getActivity();
        // The IoT flag picks the activity class. The rest of the intent is shared by both targets.
        Intent intent = useIotWebView ? new Intent(activity, ActivityLianWangMokuaiWebView.class) : new Intent(activity, WebViewActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
        if (supportAll) {
            intent.putExtra("KEY_SUPPORT_ALL", true);
        }
        if (!bNeedLogin) {
            startActivityWithTrafficCheck(intent, bNeedNotify3G);
            return;
        }

        intent.putExtra("usid", usid);
        AccountManager accountManager = AccountManager.getInstance();
        boolean loginStatus = accountManager != null && accountManager.isLogined();
        if (loginStatus) {
            intent.putExtra("Q", accountManager.getQ());
            intent.putExtra("T", accountManager.getT());
            intent.putExtra("qid", accountManager.getQid());
            if (useIotWebView) {
                intent.putExtra("KEY_NICK_NAME", Constants2.getNickName(accountManager));
                BindRecordInfoUtils.BindRecordInfo mBindRecordInfo = BindRecordInfoUtils.getBindedRecord(getActivity());
                if (mBindRecordInfo != null) {
                    intent.putExtra("KEY_SN", mBindRecordInfo.sn);
                }
            }
            startActivityWithTrafficCheck(intent, bNeedNotify3G);
        } else {
            if (useIotWebView) {
                openWebViewAfterLogin(13, url, title);
            } else {
                pendingWebUrl = url;
                pendingWebTitle = title;
                pendingNotifyNetwork = bNeedNotify3G;
                pendingSupportAll = supportAll;
                requireLogin(12);
            }
        }
    }

    /**
     * Continues after login through mLoginSuccessBroadcast rather than through the pending action
     * number, so handlePendingAction does not see this path. The URL and title are stored before
     * login starts so the receiver can read them.
     */
    private void openWebViewAfterLogin(int requestCode, String url, String title) {
        AccountManager dManager = AccountManager.getInstance();
        if (dManager == null) {
            return;
        }
        BroadcastUtils.registerLoginReceiver(AppContext.getContext(), mLoginSuccessBroadcast);
        BroadcastUtils.registerLoginCancelReceiver(AppContext.getContext(), mLoginCancelBroadcast);
        pendingLoginUrl = url;
        pendingLoginTitle = title;
        dManager.login(getActivity());
    }

    /**
     * Asks for confirmation only when the device is not on Wi-Fi and the caller requested the
     * prompt. Confirming starts the activity; the negative button has no listener, so it only
     * closes the dialog.
     */
    private void startActivityWithTrafficCheck(final Intent intent, boolean bNeedNotify3G) {
        if (!com.qihoo.dr.utils.NetworkUtils.isWifi(AppContext.getContext(), Constants2.hostList) && bNeedNotify3G) {
            DialogUtils.buttonTextDialog(getContext(), R.layout.common_dialog_confirm, R.string.notify_play_traffic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentSetting.this.startActivity(intent);
                    dialog.dismiss();
                }

            }, null, R.string.continue_play).show();
        } else {
            FragmentSetting.this.startActivity(intent);
        }

    }

    /**
     * Logged-in users open the following list directly. Otherwise code 10 is stored, and
     * handlePendingAction retries this method 100 ms after the post-login resume.
     */
    private void onFollowingClick() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        boolean isLogined = am.isLogined();
        if (isLogined) {
            openFollowingList();
        } else {
            requireLogin(10);
        }
    }

    private void openFollowingList() {
        Intent options = new Intent(getContext(), ActivityFansList.class);
        // The list activity is told which list to show by ARG_TYPE. This path passes 3,
        // openFriendList passes 5 and openFollowerList passes none, leaving the activity's
        // default.
        options.putExtra("ARG_TYPE", 3);
        startActivity(options);
    }

    /**
     * Same pattern as onFollowingClick, with code 11.
     */
    private void onFollowerClick() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        boolean isLogined = am.isLogined();
        if (isLogined) {
            openFollowerList();
        } else {
            requireLogin(11);
        }
    }

    /**
     * Same pattern as onFollowingClick, with code 14.
     */
    private void onFriendClick() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        boolean isLogined = am.isLogined();
        if (isLogined) {
            openFriendList();
        } else {
            requireLogin(14);
        }
    }

    private void openFriendList() {
        Intent options = new Intent(getContext(), ActivityFansList.class);
        options.putExtra("ARG_TYPE", 5);
        startActivity(options);
    }

    /**
     * A negative v keeps the current follower count. The count is then saved as the new baseline
     * and the "+N" badge is cleared. Example: 13 followers with a baseline of 10 and v = -1 saves
     * 13 and hides "+3". followedCountView's text is not changed here.
     */
    public void updateFollowerCount(int v) {
        if (myInfo == null || myInfo.data == null) {
            newFansCount = 0;
            newFollowedCountView.setVisibility(View.GONE);
            return;
        }

        if (v >= 0) {
            this.myInfo.data.followers_num = v;
        }
        int myFollowedCount = (int) SettingsPrefs.getLong(SettingsPrefs.getAccountSetting("MY_FOLLOWED_COUNT_"), -1L);
        if (this.myInfo.data.followers_num != myFollowedCount) {
            saveFollowedCount(this.myInfo.data.followers_num);
        }

        newFansCount = 0;
        newFollowedCountView.setVisibility(View.GONE);
    }

    private void openFollowerList() {
        Intent options = new Intent(getContext(), ActivityFansList.class);
        startActivity(options);
    }

    private void openLocalPhotos() {
        Intent options = new Intent(getContext(), ActivityLocalPhoto.class);
        // Opens the local list with editing enabled. openLocalVideos passes the same flag.
        options.putExtra("ARG_NEED_EDIT", true);
        startActivity(options);
    }

    private void openLocalVideos() {
        Intent options = new Intent(getContext(), ActivityLocalVideo.class);
        options.putExtra("ARG_NEED_EDIT", true);
        startActivity(options);
    }

    /**
     * Disconnects the camera before leaving. The intent is built before the account manager check,
     * so a null manager returns without starting anything. Logged-out users get code 1, which
     * handlePendingAction replays by calling this method again.
     */
    private void openMall() {
        DrApplication app = DrApplication.getInstance();
        app.disconnectCamera(!NetworkUtils.isCarWifiEnabled());
        String url = getString(R.string.mall_360_url);
        Intent intent;
        intent = new Intent(mainActivity, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.mall_360));
        intent.putExtra("url", url);
        AccountManager am = app.getAccountManager();
        if (am == null) return;

        if (am.isLogined()) {
            intent.putExtra("Q", am.getQ());
            intent.putExtra("T", am.getT());
            intent.putExtra("qid", am.getQid());
            mainActivity.startActivity(intent);
        } else requireLogin(1);
    }

    /**
     * Same flow as openMall, but grants file access to the page and stores code 2 when logged out.
     */
    private void openDoorInstallation() {
        DrApplication app = DrApplication.getInstance();
        app.disconnectCamera(!NetworkUtils.isCarWifiEnabled());
        String url = getString(R.string.door_installation_url);
        Intent intent;
        intent = new Intent(mainActivity, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.door_installation));
        intent.putExtra("url", url);
        intent.putExtra("allow_file_access", true);
        AccountManager am = app.getAccountManager();
        if (am == null) return;

        if (am.isLogined()) {
            intent.putExtra("Q", am.getQ());
            intent.putExtra("T", am.getT());
            intent.putExtra("qid", am.getQid());
            mainActivity.startActivity(intent);
        } else requireLogin(2);
    }

    /**
     * Needs no account. It checks the network, opens the page directly on Wi-Fi, and otherwise
     * asks for confirmation before using mobile data.
     */
    private void openInstallVideoHelp() {
        if (!com.qihoo.dr.utils.NetworkUtils.isNetworkAvailable(AppContext.getContext(), Constants2.hostList)) {
            ToastUtil.showToast(AppContext.getContext(), AppContext.getContext().getString(R.string.network_error_message_no_network));
            return;
        }
        boolean isWifi = com.qihoo.dr.utils.NetworkUtils.isWifi(AppContext.getContext(), Constants2.hostList);
        if (isWifi) {
            openInstallHelpPage();
        } else {
            DialogUtils.buttonTextDialog(getContext(), R.layout.common_dialog_confirm, R.string.notify_play_traffic, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FragmentSetting.this.openInstallHelpPage();
                    dialog.dismiss();
                }

            }, null, R.string.continue_play).show();
        }

    }

    /**
     * Credentials are attached only when an account is logged in, so logged-out users see the page
     * anonymously. A missing web view activity is logged instead of crashing.
     */
    private void openInstallHelpPage() {
        try {
            String wapHost = Constants2.wapHost;
            String url = com.qihoo.dr.utils.CommonUtils.getHttpsUrl(wapHost, "/help/new_guide");

            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title", getString(R.string.install_help));
            intent.putExtra("url", url);
            intent.putExtra("allow_file_access", false);
            intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", true);
            AccountManager am = AccountManager.getInstance();

            if (am != null && am.isLogined()) {
                intent.putExtra("Q", am.getQ());
                intent.putExtra("T", am.getT());
                intent.putExtra("qid", am.getQid());
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warnWithTrace(TAG, "onClick onClickInstallVideoHelp", e);
        }
    }

    /**
     * Any open account dialog is dismissed and replaced, so only one is shown. The logged-out path
     * stores code 0, which equals "no pending action": after this login handlePendingAction
     * replays nothing and mLoginReceiver leaves pendingReady unchanged.
     */
    private void onHeadImageClick() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        boolean isLogined = am.isLogined();
        if (isLogined) {
            String userName = cachedNickname;

            if (shareDialog != null) {
                shareDialog.dismiss();
                shareDialog = null;
            }
            shareDialog = new AccountDialog(mainActivity);
            shareDialog.setCallback(shareCallback);
            shareDialog.setNicknameListener(nicknameListener);
            shareDialog.setUserName(userName);
            shareDialog.setSetting(this);
            shareDialog.show();
        } else {
            requireLogin(0);
        }
    }

    /**
     * The action is stored before the receivers are registered and login starts, because
     * mLoginReceiver reads getPendingAction when the broadcast arrives. The receivers are
     * registered before login is called so the result broadcast is not missed.
     */
    private void requireLogin(int action) {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        DrApplication app = DrApplication.getInstance();
        app.disconnectCamera(!NetworkUtils.isCarWifiEnabled());
        setPendingAction(action);

        BroadcastUtils.registerLoginReceiver(AppContext.getContext(), mLoginReceiver);
        BroadcastUtils.registerLoginCancelReceiver(AppContext.getContext(), mLoginCancelBroadcast);
        am.login(getActivity());
    }

    private AccountDialog.AvatarCallback shareCallback = new AccountDialog.AvatarCallback() {
    };


    /**
     * Changes made while logged out are ignored. Otherwise the name label and the cached nickname
     * are updated together.
     */
    private AccountDialog.NicknameListener nicknameListener = new AccountDialog.NicknameListener() {
        @Override
        public void onNicknameChanged(String nickname) {
            AccountManager dManager = DrApplication.getInstance().getAccountManager();
            if (dManager == null) {
                return;
            }
            if (dManager.isLogined()) {
                if (userNameView != null) {
                    userNameView.setText(CommonUtils.keepNickname(nickname));
                }
                cachedNickname = nickname;
            }

        }
    };

    /**
     * Filled by updateAccountState and the nickname listener, and handed to AccountDialog as the
     * user name. It is empty until one of them runs.
     */
    private String cachedNickname = "";

    /**
     * Passes the community user id hash as the displayed name. handlePendingAction passes the
     * account nickname instead.
     */
    private void initLoginUI() {
        AccountManager dManager = DrApplication.getInstance().getAccountManager();
        if (dManager == null) {
            AppLog.info(TAG, "initLoginUI() drAccountMgr=null");
            return;
        }

        boolean isLogined = dManager.isLogined();
        if (isLogined) {
            String nick = DrApplication.getCommunityUserIdHash();

            updateAccountState(true, nick, dManager.getHeadImagePath(), dManager.getCommunityHeadImageUrl(), dManager.isVip());
        } else {
            updateAccountState(false, null, null, null, false);
        }
    }

    /**
     * Toggles the logged-in and logged-out blocks. In plugin mode only the community URL is used
     * for the avatar. Otherwise an existing local file wins over the community URL, and with
     * neither a null URI clears the image. Example: a deleted local file plus a community URL
     * shows the community image. The name is written only when logged in, so after logout the
     * hidden label keeps the old text.
     */
    private void updateAccountState(boolean isLogined, String nick, String headImage, String communityHeadImage, boolean isVip) {
        View vAccountNot = findChildView(R.id.account_not_logined);
        if (vAccountNot != null) {
            vAccountNot.setVisibility(isLogined ? View.GONE : View.VISIBLE);
        }

        View vAccount = findChildView(R.id.account_logined);
        if (vAccount != null) {
            vAccount.setVisibility(isLogined ? View.VISIBLE : View.GONE);
        }

        if (headImageView != null) {
            Uri uri = null;
            if (PluginSwitch.isEnabled()) {
                if (!TextUtils.isEmpty(communityHeadImage)) {
                    uri = Uri.parse(communityHeadImage);
                }
            } else {
                if (!TextUtils.isEmpty(headImage) && new File(headImage).exists()) {
                    uri = FrescoUtils.toFileUri(headImage);
                } else if (!TextUtils.isEmpty(communityHeadImage)) {
                    uri = Uri.parse(communityHeadImage);
                }
            }

            headImageView.setImageURI(uri);

            AppLog.warn(TAG, "updateAccountState mAccountHeadImage.setImageURI(uri) " + headImage);
        }
        setVipVisible(isVip);
        if (isLogined) {
            // This local shadows the field but reads the same view id.
            TextView userNameView = (TextView) findChildView(R.id.account_user_name);
            if (userNameView != null) {
                if (nick != null && !nick.isEmpty()) {
                    userNameView.setText(CommonUtils.keepNickname(nick));
                    cachedNickname = nick;
                } else {
                    // An empty or null nick shows the default camera name and leaves
                    // cachedNickname unchanged.
                    String t = getString(R.string.ID_360_camera_name);
                    userNameView.setText(t);
                }
            }
        }
    }

    private void setVipVisible(boolean isVip) {
        // Called from setMyInfo and updateAccountState, so the VIP badge follows whichever ran
        // last.
        findChildView(R.id.vip_icon).setVisibility(isVip ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //退出登录并重置账号显示
    public void logoutAndResetAccount() {
        // Logs out only if an account is logged in, but the header, Wi-Fi state, parent unread
        // count and login-changed broadcast are reset either way.
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;
        boolean isLogined = am.isLogined();
        if (isLogined) {
            am.logout();
        }
        updateAccountState(false, null, null, null, false);

        DrApplication app = DrApplication.getInstance();
        app.onWifiStateChanged(true);

        Fragment fg = getParentFragment();
        if (fg instanceof FragmentMain) {
            FragmentMain main = (FragmentMain) fg;
            main.resetUnreadMsgCount();
        }

        BroadcastUtils.notifyLoginChanged(AppContext.getContext());
    }

    /**
     * Same login pattern as onFollowingClick, with code 6.
     */
    private void onProfileClick() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;

        boolean isLogined = am.isLogined();
        if (isLogined) {
            openProfile();
        } else {
            requireLogin(6);
        }
    }

    private void openMyMessages() {
        Intent options = new Intent(getContext(), ActivityMyMsg.class);
        //把未读计数传给我的消息界面
        options.putExtra("ARG_UNREAD_MSG_COUNT", unreadMsgCount);

        startActivity(options);
    }

    private void openProfile() {
        // When a community presenter exists, the profile activity is not started.
        boolean hasPresenter = hasCommunityPresenter();
        if (hasPresenter) {
            return;
        }

        Intent options = new Intent(getContext(), ActivityNewProfile.class);
        startActivity(options);
        return;
    }

    private boolean hasCommunityPresenter() {
        return communityPresenter != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These are activity request codes for the account dialog's image flows, separate from the
        // pending action numbers. Any other result is ignored.
        if (5 == requestCode || 4 == requestCode || 6 == requestCode) {
            if (shareDialog != null) {
                shareDialog.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onLazyLoad() {
        AppLog.warn(TAG, "onRealVisible");
        // Runs when the page first becomes really visible. It refreshes the header, starts both
        // scans and asks the parent to recount messages.
        initLoginUI();

        startPhotoScan();
        startVideoScan();
        refreshParentMain();
    }

    @Override
    public void onUserInvisible() {
        AppLog.warn(TAG, "onInvisible");
        stopPhotoScan();
        stopVideoScan();

        // Hiding the page drops a waiting IoT login continuation, so a login that finishes later
        // does not open the page.
        BroadcastUtils.unregisterReceiver(AppContext.getContext(), mLoginSuccessBroadcast);
    }

    @Override
    public void onResume() {
        AppLog.warn(TAG, "onResume");
        super.onResume();
        // Must run before the two resets that follow, because it reads pendingAction and
        // pendingReady. The reset then guarantees a pending action is tried on at most this
        // resume.
        handlePendingAction();
        setPendingAction(0);
        pendingReady = false;
        refreshHeadImage();
        startPhotoScan();
        // Adopts a video list cached by another instance before scanning. startVideoScan then
        // nulls the static field.
        if (cachedVideoList != null) {
            videoList = cachedVideoList;
        }
        startVideoScan();
    }

    @Override
    public void onPause() {
        AppLog.warn(TAG, "onPause");
        super.onPause();
        stopPhotoScan();
        stopVideoScan();
    }

    /**
     * Skips the call while a scan is running. The completion callback clears the flag and shows
     * "(n)", or hides the label when the count is 0.
     */
    private void startPhotoScan() {
        AppLog.warn(TAG, "updatePhotoCount isPhotoScaning = " + isPhotoScanning);

        if (isPhotoScanning) {
            return;
        }

        isPhotoScanning = true;
        photoList.startScan(getActivity(), new LocalPhotoList.ScanCompleteCallBack() {
            @Override
            public void scanComplete() {
                isPhotoScanning = false;
                if (photoCountView != null) {
                    if (photoList != null && photoList.getCount() > 0) {
                        photoCountView.setText("(" + String.valueOf(photoList.getCount()) + ")");
                        photoCountView.setVisibility(View.VISIBLE);
                    } else {
                        photoCountView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Clears the flag together with stopping the list, so the next start begins a fresh scan.
     */
    private void stopPhotoScan() {
        isPhotoScanning = false;
        photoList.stopScan();
    }

    /**
     * cachedVideoList is nulled even when a scan is already running. stopVideoScan leaves
     * isVideoScanning alone, so after onPause a new start is skipped until the earlier scan's
     * callback clears the flag. rootView must already be inflated here.
     */
    private void startVideoScan() {
        AppLog.warn(TAG, "updateVideoCount isVideoScaning = " + isVideoScanning);
        cachedVideoList = null;
        if (isVideoScanning) {
            return;
        }

        isVideoScanning = true;
        videoList.startScan(rootView.getContext(), new LocalVideoList.ScanCompleteCallBack() {
            @Override
            public void scanComplete() {
                isVideoScanning = false;
                updateVideoCountView();
            }
        });
    }

    /**
     * Same display rule as the photo count, with the count read from videoList after the scan.
     */
    private void updateVideoCountView() {
        if (videoCountView != null) {
            if (videoList != null && videoList.getCount() > 0) {
                videoCountView.setText("(" + String.valueOf(videoList.getCount()) + ")");
                videoCountView.setVisibility(View.VISIBLE);
            } else {
                videoCountView.setVisibility(View.GONE);
            }
        }
    }

    private void stopVideoScan() {
    }

    /**
     * Logged-in users open the cherry screen when a context is available. Otherwise code 7 is
     * stored, and handlePendingAction retries 100 ms after resume.
     */
    private void openMyCherry() {
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;

        boolean isLogined = am.isLogined();
        if (isLogined) {
            if (getContext() != null) {
                Intent i = new Intent(getContext(), ActivityMyCherry.class);
                startActivity(i);
            }
        } else {
            requireLogin(7);
        }
    }

    @Override
    public void onVisible() {
        // The page start and end statistics are paired under the "page_me" name, tied to
        // visibility rather than to onResume.
        StatAgentHelper.onPageStart(getActivity(), "page_me");

        super.onVisible();
    }

    @Override
    public void onInvisible() {
        StatAgentHelper.onPageEnd(getActivity(), "page_me");
        super.onInvisible();
    }

    /**
     * Unregisters itself before reopening the page, because openWebView unregisters the same
     * receiver and must not trigger it again. The stored URL and title are cleared only after the
     * call has read them.
     */
    private BroadcastReceiver mLoginSuccessBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BroadcastUtils.unregisterReceiver(context, mLoginSuccessBroadcast);
            openWebView(pendingLoginUrl, pendingLoginTitle, true, false, SettingCommon.getConfigString(getActivity(), "IOT_LOGING_SESSION", ""), true);
            pendingLoginUrl = null;
            pendingLoginTitle = null;
        }
    };

    public void setPendingAction(int action) {
        pendingAction = action;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public void clearPendingAction() {
        pendingAction = 0;
    }

    /**
     * Without a path, or while the fragment is not resumed, nothing is applied, and in the second
     * case the path is kept for onResume. The file is decoded only to check that it is an image.
     * The memory cache entry is evicted so the same file URI reloads new contents. The path is
     * cleared after any attempt, even when decoding fails.
     */
    private void refreshHeadImage() {
        if (TextUtils.isEmpty(pendingHeadImagePath)) {
            return;
        }
        if (!isResumed()) {
            return;
        }
        if (headImageView != null && BitmapFactory.decodeFile(pendingHeadImagePath) != null) {
            //先清掉旧的缓存,再重新加载头像
            FrescoUtils.evictFromMemoryCache2(FrescoUtils.toFileUri(pendingHeadImagePath));
            headImageView.setImageURI(FrescoUtils.toFileUri(pendingHeadImagePath));
            AppLog.warn(TAG, "refreshHeadImage mNeedRefreshHeadImage = " + pendingHeadImagePath);
        }
        pendingHeadImagePath = null;
    }

    /**
     * Logged-in users go straight on. Otherwise code 8 is stored and replayed 100 ms after the
     * next resume.
     */
    public void openMyPage() {
        AccountManager dManager = DrApplication.getInstance().getAccountManager();
        if (dManager == null) {
            return;
        }
        boolean isLogined = dManager.isLogined();
        if (isLogined) {
            openMyPageInternal();
        } else {
            requireLogin(8);
        }
    }

    private void openMyPageInternal() {
        if (hasCommunityPresenter()) {
        }
    }

    /**
     * Same pattern with code 9. The account manager comes from AccountManager.getInstance() rather
     * than the application.
     */
    public void openPendingPage() {
        AccountManager dManager = AccountManager.getInstance();
        if (dManager.isLogined()) {
            openPendingPageInternal();
        } else {
            requireLogin(9);
        }
    }

    private void openPendingPageInternal() {
    }

    //登录成功回到本界面后,继续执行登录前的操作
    private void handlePendingAction() {
        // Runs on every resume. Logged-out users return here, and logged-in users first get the
        // header refreshed with the account nickname and avatar.
        AccountManager am = DrApplication.getInstance().getAccountManager();
        if (am == null) return;

        boolean isLogined = am.isLogined();
        if (!isLogined) return;

        updateAccountState(true, am.getNickName(), am.getHeadImagePath(), am.getCommunityHeadImageUrl(), am.isVip());

        int action = getPendingAction();
        switch (action) {
            case 1:
                // Each case except 12 needs pendingReady. Without it the method returns early,
                // also skipping refreshParentMain.
                if (!pendingReady) return;
                setPendingAction(0);
                openMall();
                break;
            case 2:
                if (!pendingReady) return;
                setPendingAction(0);
                openDoorInstallation();
                break;
            case 5:
                if (!pendingReady) return;
                setPendingAction(0);
                if (communityPresenter != null) {
                    communityPresenter.requestReload();
                }
                break;
            case 6:
                if (!pendingReady) return;
                // The replay is posted with a 100 ms delay, so the action is cleared before the
                // posted call runs. Example: a follower tap while logged out stores 11; after
                // login the broadcast raises pendingReady, onResume reaches case 11, and 100 ms
                // later onFollowerClick opens the list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onProfileClick();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 7:
                if (!pendingReady) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMyCherry();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 9:
                if (!pendingReady) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openPendingPage();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 8:
                if (!pendingReady) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openMyPage();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 10:
                if (!pendingReady) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFollowingClick();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 11:
                if (!pendingReady) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFollowerClick();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 14:
                if (!pendingReady) return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFriendClick();
                    }
                }, 100);
                setPendingAction(0);
                break;
            case 12:
                // Case 12 needs no pendingReady, only the login check above. It reopens the web
                // page with the options stored before login and then clears them.
                openWebViewWithOptions(pendingWebUrl, pendingWebTitle, true, pendingNotifyNetwork, null, false, pendingSupportAll);
                pendingWebUrl = null;
                pendingWebTitle = null;
                pendingNotifyNetwork = false;
                pendingSupportAll = false;
                break;
            default:
                break;
        }

        refreshParentMain();
    }

    /**
     * Written by openWebViewWithOptions just before requireLogin(12), and read and reset only by
     * case 12 of handlePendingAction.
     */
    private String pendingWebUrl;
    private String pendingWebTitle;
    private boolean pendingNotifyNetwork;
    private boolean pendingSupportAll;
}
