/*
 * Shows a user's profile page: a header with avatar, nickname, VIP badge, follow button and share,
 * following and follower counts, above three tabbed timeline lists in a ViewPager, all wrapped in
 * a pull-to-refresh layout. The qid comes from the intent or, when the intent has none, from the
 * logged-in account. Each ProfileTimelineFragment receives that qid plus the shared
 * profileCallback and scrollListener. List scrolling reports the current tab's header offset,
 * which becomes the header's top margin and is copied to the other created tabs so switching tabs
 * keeps the header aligned. A broadcast receiver, registered at the end of onCreate and
 * unregistered in onDestroy, adjusts the counts when a follow changes.
 */
package com.qihoo.dr.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.drive.ActivityFansList;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.dr.community.pojo.JavaBean.ProfileList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.FrescoUtils;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.SlidingTabLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityNewProfile extends FinishOnBroadcastActivity {

    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;

    /**
     * Enabled only while the header's top margin is at least zero and no page is being dragged;
     * see setRefreshEnabled and the page change listener.
     */
    protected SwipeRefreshLayout refreshLayout;// 刷新

    private TextView titleView;

    /**
     * Page count returned by ProfilePagerAdapter.getCount; getItem and getPageTitle only have
     * cases for positions 0 to 2, so raising it needs new cases there too.
     */
    private int tabCount = 3;

    /**
     * Filled by ProfilePagerAdapter.getItem and instantiateItem and keyed by page position. Pages not created yet have
     * no entry, so every lookup checks for null.
     */
    private Map<Integer, ProfileTimelineFragment> fragmentMap = new HashMap<Integer, ProfileTimelineFragment>();

    private BtnFollow followButton;// 关注
    private View detailLayout;


    /**
     * Set from ARG_IS_QUICK_VIDEO; when true, the avatar and nickname shown in onCreate are kept
     * and not replaced by the loaded profile.
     */
    private boolean isQuickVideo = false;

    /**
     * Called when a list goes idle and after each load finish or error: moves the header to the
     * current tab's offset, then pushes that offset to the other created tabs.
     */
    public void alignHeaderAndTabs() {
        refreshProfileHeader(false);
        syncOtherTabOffsets();
    }

    private void syncOtherTabOffsets() {

        // The visible tab's offset is the reference; nothing happens until that tab's fragment
        // exists.
        ProfileTimelineFragment f = fragmentMap.get(viewPager.getCurrentItem());
        if (f == null) {
            return;
        }

        int offset = f.getHeaderOffset();
        // 将currentPosition 以外的fragmemnt 的代码块为offset位置.
        for (int i = 0; i < tabCount; i++) {
            if (i == viewPager.getCurrentItem()) {
                continue;
            }
            // Tabs not created yet are skipped here and are only aligned by a later sync.
            ProfileTimelineFragment ff = fragmentMap.get(i);
            if (ff != null) {
                ff.setScrollOffset(offset);
            }
        }
    }

    /**
     * Full header height in pixels, read in onCreate; updateHeaderOffset never sets the top margin
     * below its negative, so the header slides at most fully out of view.
     */
    private int profileHeaderHeight;

    /**
     * Last offset passed on to updateHeaderOffset; repeated scroll callbacks with the same offset
     * return early.
     */
    private int lastScrollY;

    /**
     * force only matters once the offset has changed, because an unchanged offset returns before
     * updateHeaderOffset is reached. Any Throwable is swallowed, so a failed lookup leaves the
     * header where it was.
     */
    private void refreshProfileHeader(boolean force) {

        try {
            ProfileTimelineFragment f = fragmentMap.get(viewPager.getCurrentItem());
            if (f == null) {
                return;
            }

            // 获得当前显示的listview, gridview 等这些view的ScrollY.
            int scrollY = f.getHeaderOffset();
            if (lastScrollY == scrollY) {
                return;
            }
            lastScrollY = scrollY;

            AppLog.warn("ActivityNewProfile", "2121refreshProfileHeader scrollY = " + scrollY + " mProfileHeaderHeight = " + profileHeaderHeight);
            updateHeaderOffset(scrollY, null, force);
        } catch (Throwable e) {
        }
    }

    /**
     * Clamps the offset before applying it. Example: with profileHeaderHeight 300, scrollY -450
     * becomes -300, while -120 passes through unchanged.
     */
    private void updateHeaderOffset(int scrollY, List<ProfileTimelineFragment> ignoreList, boolean force) {
        if (-scrollY > profileHeaderHeight) {
            scrollY = -profileHeaderHeight;
        }
        setHeaderTopMargin(profileHeaderLayout, scrollY, ignoreList, force);

        // 执行relayout操作
        profileHeaderLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                profileHeaderLayout.requestLayout();
            }
        }, 0);
    }

    /**
     * 设置顶部的 的margin值
     */
    private void setHeaderTopMargin(View header, int top, List<ProfileTimelineFragment> ignoreList, boolean force) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
        // Layout params are rewritten only when the margin differs or force is set, which avoids a
        // relayout for each identical scroll event; refresh enablement is updated in the same
        // step.
        if (params.topMargin != top || force) {
            params.topMargin = top;
            header.setLayoutParams(params);

            setRefreshEnabled(top);
        }
    }

    /**
     * Pull-to-refresh follows the header margin: a top of 0 or more enables it, a top of -20
     * disables it.
     */
    private void setRefreshEnabled(int top) {
        if (top >= 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Reads the header's current top margin; used to restore refresh enablement after a page swipe
     * ends.
     */
    private int getHeaderTopMargin() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) profileHeaderLayout.getLayoutParams();

        return params.topMargin;
    }

    private void registerFollowReceiver() {
        BroadcastUtils.register(this, followChangedReceiver);
    }

    private void unregisterFollowReceiver() {
        BroadcastUtils.unregister(this, followChangedReceiver);
    }

    /**
     * Reads a BtnFollow.FollowResult from the ARG_DATA extra; success true adds one and false
     * subtracts one. On the user's own profile every result moves the following count, while the
     * followers count moves only when the result's qid is the profile shown. A missing extra
     * throws inside the try and is ignored.
     */
    private BroadcastReceiver followChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn("ActivityNewProfile", "mFollowChangedReceiver " + "onRefresh() " + intent.getAction());
            try {

                BtnFollow.FollowResult result = (BtnFollow.FollowResult) intent.getParcelableExtra("ARG_DATA");
                boolean isSelf = isSelfProfile();

                if (isSelf) {
                    addFollowingsCount(result.success ? 1 : -1);
                }
                addFollowersCount(result.success ? 1 : -1, result.qid);

            } catch (Exception e) {

            }
        }
    };

    /**
     * Opens ActivityFansList with ARG_TYPE 3; only another user's profile also passes ARG_QID.
     */
    private View.OnClickListener followsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ActivityFansList.class);

            if (isSelfProfile()) {
                intent.putExtra("ARG_TYPE", 3);
            } else {
                intent.putExtra("ARG_TYPE", 3);
                intent.putExtra("ARG_QID", qid);
            }

            startActivity(intent);
        }
    };

    /**
     * Same as followsClickListener but with ARG_TYPE 1; attached to both the fans count and its
     * label.
     */
    private View.OnClickListener fansClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), ActivityFansList.class);

            if (isSelfProfile()) {
                intent.putExtra("ARG_TYPE", 1);
            } else {
                intent.putExtra("ARG_TYPE", 1);
                intent.putExtra("ARG_QID", qid);
            }

            startActivity(intent);
        }
    };

    /**
     * Adds delta to the cached profile's following count and clamps at zero: 0 plus -1 gives 0, 5
     * plus 1 gives 6. Does nothing before a profile has loaded.
     */
    private void addFollowingsCount(int delta) {
        if (profile == null) {
            return;
        }

        profile.followings_num += delta;

        if (profile.followings_num < 0) {
            profile.followings_num = 0;
        }

        followCountView.setText(String.valueOf(profile.followings_num));
    }

    private void addFollowersCount(int delta, String qid) {
        // Ignores results about other users: while viewing user A, a follow change for user B
        // leaves A's followers count alone; an empty qid on either side also returns.
        if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(this.qid) || !qid.equals(this.qid)) {
            return;
        }

        if (profile == null) {
            return;
        }

        profile.followers_num += delta;

        if (profile.followers_num < 0) {
            profile.followers_num = 0;
        }

        fansCountView.setText(String.valueOf(profile.followers_num));
    }

    private TextView timelineCountView;// 实况动态数

    private TextView followCountView;// 关注数

    private TextView fansCountView;// 粉丝数

    private View profileHeaderLayout;

    /**
     * Last profile delivered to onProfileLoaded, or null before loading or after a null result;
     * count updates and bindFollowStatus do nothing while it is null.
     */
    private ProfileList.Profile profile;

    /**
     * Implemented once by profileCallback and handed to each tab fragment through setupTimeline.
     */
    public static interface ProfileCallback {
        void onProfileLoaded(int shareCount, ProfileList.Profile profile);

        void onProfileError(int status);

        void onProfileLoadFinished(boolean isEmpty, int retcode);
    }

    /**
     * Shared by all tab lists: each scroll callback moves the header to follow the current tab's
     * offset, and reaching idle also syncs the other tabs.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                alignHeaderAndTabs();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            refreshProfileHeader(false);
        }
    };

    private View vipIconView;
    private SimpleDraweeView avatarView;

    private String qid;
    private String avatarUrl;
    private String nickname;

    /**
     * Shared by all three tabs. Load finish and error both stop the spinner and realign the header.
     */
    private ProfileCallback profileCallback = new ProfileCallback() {

        @Override
        public void onProfileLoadFinished(boolean isEmpty, int retcode) {

            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            alignHeaderAndTabs();
        }

        @Override
        public void onProfileError(int status) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            alignHeaderAndTabs();
        }

        @Override
        public void onProfileLoaded(int shareCount, ProfileList.Profile profile) {

            // Stored before the null check, so a null result clears the cached profile.
            ActivityNewProfile.this.profile = profile;

            if (profile == null) {
                return;
            }

            // 头部 关注数量等粉丝数等 数量设置.
            if (profile.share_num < 0) {
                // Negative counts are clamped to 0 before display, and before later follow deltas
                // are applied to them.
                profile.share_num = 0;
            }

            if (profile.followings_num < 0) {
                profile.followings_num = 0;
            }

            if (profile.followers_num < 0) {
                profile.followers_num = 0;
            }

            timelineCountView.setText(String.valueOf(profile.share_num));
            followCountView.setText(String.valueOf(profile.followings_num));
            fansCountView.setText(String.valueOf(profile.followers_num));


            setVipVisible(profile.vip == 1);

            if (!isQuickVideo) {//快速视频不更新头像和昵称
                loadAvatar(profile.icon);

                // Falls back to user_name when nick_name is empty.
                if (TextUtils.isEmpty(profile.nick_name)) {
                    setNickname(profile.user_name);
                } else {
                    setNickname(profile.nick_name);
                }
            }

            // Re-targets the follow button to the loaded profile's qid before its status is bound
            // from r_status.
            if (followButton != null) {
                followButton.setQid(profile.qid);
            }

            bindFollowStatus();
        }

    };

    /**
     * Null or empty URLs leave the current image in place, so an empty icon in the loaded profile
     * keeps the avatar set in onCreate.
     */
    public void loadAvatar(String url) {
        if (avatarView != null && !TextUtils.isEmpty(url)) {
            avatarView.setImageURI(Uri.parse(url));
        }
    }


    public void setVipVisible(boolean visible) {
        if (vipIconView != null) {
            vipIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Needs titleView, which onCreate assigns just before its first call here.
     */
    public void setNickname(String nickname) {
        titleView.setText(CommonUtils.keepNickname(nickname));
    }

    /**
     * False when logged out; otherwise true only when the account's qid equals the qid shown.
     */
    private boolean isSelfProfile() {
        AccountManager c = AccountManager.getInstance();
        if (c.isLogin()) {
            return c.getQid().equals(qid);
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The header height bounds how far updateHeaderOffset can push the header up.
        profileHeaderHeight = getResources().getDimensionPixelSize(AppResources.Dimen.profile_header_height);

        super.onCreate(savedInstanceState);

        setContentView(AppResources.CommunityLayoutRes.activity_profile);

        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        // An empty ARG_QID means the user's own profile: a logged-out user closes the screen,
        // otherwise qid, nickname, avatar and VIP come from the account.
        qid = getIntent().getStringExtra("ARG_QID");

        boolean vip;
        if (TextUtils.isEmpty(qid)) {
            AccountManager c = AccountManager.getInstance();
            if (!c.isLogin()) {
                finish();
                return;
            }

            qid = c.getQid();
            nickname = c.getNickname();

            avatarUrl = c.getLocalAvatarPath();

            // A local avatar file that exists is shown as a file URI; otherwise the account's
            // avatar URL is used.
            if (!TextUtils.isEmpty(avatarUrl) && new File(avatarUrl).exists()) {
                avatarUrl = FrescoUtils.toFileUri(avatarUrl).toString();
            } else {
                avatarUrl = Uri.parse(c.getAvatarUrl()).toString();
            }

            vip = c.isVip();

        } else {

            nickname = getIntent().getStringExtra("ARG_NICKNAME");
            AppLog.warn("ActivityNewProfile", "onCreate " + "mNickname = " + nickname);
            if (TextUtils.isEmpty(nickname)) {
                nickname = "";
            }

            avatarUrl = getIntent().getStringExtra("ARG_AVATAR_URL");
            // VIP state for another user stays hidden until onProfileLoaded calls setVipVisible.
            vip = false;
        }
        isQuickVideo = getIntent().getBooleanExtra("ARG_IS_QUICK_VIDEO", false);


        View backButton = findViewById(AppResources.ViewIds.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Runs after qid is known, because the follow button setup and the self-profile check in
        // initViews read it, and the pager fragments read it when created.
        initViews();

        titleView = (TextView) findViewById(AppResources.ViewIds.textTitle);
        setNickname(nickname);
        loadAvatar(avatarUrl);

        setVipVisible(vip);

        registerFollowReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterFollowReceiver();
    }

    /**
     * A failure while restoring saved state is logged and dropped instead of ending the restart.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            AppLog.error("ActivityNewProfile", "onRestoreInstanceState");
        }
    }

    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(AppResources.ViewIds.tabs);
        viewPager = (CustomViewPager) findViewById(AppResources.ViewIds.id_tab_fragment_container);

        initViewPager();

        followButton = (BtnFollow) findViewById(AppResources.ViewIds.btn_follow);
        followButton.setActivity(this);
        followButton.setQid(qid);
        // Starts hidden; onProfileLoaded later sets its qid and binds its status.
        followButton.setVisibility(View.GONE);

        avatarView = (SimpleDraweeView) findViewById(AppResources.ViewIds.image_user_avatar);
        vipIconView = findViewById(AppResources.ViewIds.vip_icon);

        timelineCountView = (TextView) findViewById(AppResources.ViewIds.pofile_header_timeline_count);
        followCountView = (TextView) findViewById(AppResources.ViewIds.pofile_header_follow_count);
        fansCountView = (TextView) findViewById(AppResources.ViewIds.pofile_header_fans_count);

        followCountView.setOnClickListener(followsClickListener);
        fansCountView.setOnClickListener(fansClickListener);

        findViewById(AppResources.ViewIds.pofile_header_follow_text).setOnClickListener(followsClickListener);
        findViewById(AppResources.ViewIds.pofile_header_fans_text).setOnClickListener(fansClickListener);

        profileHeaderLayout = findViewById(AppResources.ViewIds.profile_header_layout);
        // An empty listener makes the header clickable, so taps on it are consumed by the header.
        profileHeaderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(AppResources.ViewIds.community_refresh_layout);
        // A pull reloads every created tab; the spinner stops as soon as any tab reports load
        // finish or error through profileCallback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                AppLog.warn("ActivityNewProfile", "7755 " + "onPullDownToRefresh");
                refreshFragments();
            }
        });

        detailLayout = findViewById(AppResources.ViewIds.profile_headr_deatail_layout);
        if (isSelfProfile()) {// 自己的主页时垂直居中
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) detailLayout.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_VERTICAL);
            detailLayout.setLayoutParams(param);
        }
    }

    // 刷新所有的fragmemnt.
    private void refreshFragments() {
        // Only tabs already created are in the map and get refreshed.
        for (Fragment f : fragmentMap.values()) {
            if (f != null) {
                ((ProfileTimelineFragment) f).onRefresh();
            }
        }

    }

    private void initViewPager() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        ProfilePagerAdapter adapter = new ProfilePagerAdapter(this, fm);
        viewPager.setAdapter(adapter);

        // With three pages, a limit of 2 keeps every page's fragment alive once created, so
        // fragmentMap entries stay usable for offset sync and refresh.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setTabViewIds(AppResources.CommunityLayoutRes.profile_tab_layout_item,
                AppResources.ViewIds.textView_Name);

        tabLayout.setSelectedIndicatorColors();
        tabLayout.setSelectedIndicatorDrawableResid(AppResources.Drawable2.tab_indicator_arrow);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(AppResources.ColorRes.transparent));

        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Page drags turn pull-to-refresh off so the horizontal swipe is not read as a pull;
            // when the drag ends, enablement is restored from the header's current margin.
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state != ViewPager.SCROLL_STATE_DRAGGING) {
                    setRefreshEnabled(getHeaderTopMargin());
                } else {
                    refreshLayout.setEnabled(false);
                }

            }
        });

    }

    /**
     * Creates one ProfileTimelineFragment per position and records it in fragmentMap so the
     * activity can reach each tab.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public ProfilePagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            AppLog.warn("ActivityNewProfile", "getItem arg0 = " + position);

            Fragment f = null;

            // Positions map to timeline types 0 to "0", 1 to "2" and 2 to "1"; instantiateItem
            // repeats this mapping for restored fragments, so both must change together.
            switch (position) {
                case 0: {
                    ProfileTimelineFragment ff = new ProfileTimelineFragment();

                    ff.setupTimeline("0", qid, profileCallback, scrollListener);
                    f = ff;
                    break;
                }
                case 1: {
                    ProfileTimelineFragment ff = new ProfileTimelineFragment();

                    ff.setupTimeline("2", qid, profileCallback, scrollListener);
                    f = ff;
                    break;
                }
                case 2: {
                    ProfileTimelineFragment ff = new ProfileTimelineFragment();

                    ff.setupTimeline("1", qid, profileCallback, scrollListener);
                    f = ff;
                    break;
                }

            }

            fragmentMap.put(position, (ProfileTimelineFragment) f);

            return f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Fragments restored by the FragmentManager skip getItem, so they are set up and recorded here.
            if (item instanceof ProfileTimelineFragment && fragmentMap.get(position) != item) {
                String type = position == 1 ? "2" : (position == 2 ? "1" : "0");
                ((ProfileTimelineFragment) item).setupTimeline(type, qid, profileCallback, scrollListener);
                fragmentMap.put(position, (ProfileTimelineFragment) item);
            }
            return item;
        }

        /**
         * Titles come from string resources; positions beyond 2 fall back to the base adapter's
         * title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(AppResources.CommunityStringRes.profile_tab_timeline);
                case 1:
                    return context.getString(AppResources.CommunityStringRes.profile_tab_video);
                case 2:
                    return context.getString(AppResources.CommunityStringRes.profile_tab_photo);
                default:
                    return super.getPageTitle(position);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics page start and end are paired across onResume and onPause under the same page
        // key.
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_my_comment_photo_view");
    }

    @Override
    protected void onPause() {
        StatAgentHelper.onPageEnd(this, "page_my_comment_photo_view");
        StatAgentHelper.onPause(this);

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (fragmentMap == null || viewPager == null) {
            return;
        }

        // Results go only to the currently visible tab's fragment.
        Fragment f = fragmentMap.get(viewPager.getCurrentItem());
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs followButton from initViews; skipped until a profile has loaded.
     */
    private void bindFollowStatus() {
        if (profile == null) {
            return;
        }

        followButton.updateStatus(profile.r_status);
    }
}
