/*
 * Hosts the home recommend screen: a tab strip over a ViewPager of channel pages, a banner header
 * that the pages share, and sticky-bar buttons for sign-in and the top action. Tabs come from
 * persisted tags (or a fixed default set) and are built once on the first onResume. On resume or
 * lazy load, category config is read once from a DB cache and then fetched over HTTP; only its
 * banner list is applied here, and a successful fetch marks data loaded and drops the connectivity
 * receiver. Network results reach the UI thread through uiHandler, which is set in onResume and
 * cleared in onPause and onDestroyView. Actions that need login are stored and replayed on the
 * next onResume, and lifecycle and result callbacks are passed on to the current page.
 */
package com.qihoo.dr.community;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrAccount.WebViewActivity;
import com.qihoo.dr.appcommon.GsonUtils;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appdao.greendao.DaoManager;
import com.qihoo.dr.appdao.greendao.SimpleCacheEntityDao;
import com.qihoo.dr.appdao.simplecache.SimpleCacheEntity;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.drive.ActionListener;
import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.community.convenientbanner.ConvenientBanner;
import com.qihoo.dr.community.convenientbanner.holder.HolderCreator;
import com.qihoo.dr.community.convenientbanner.holder.ImageHolderView;
import com.qihoo.dr.community.convenientbanner.indicator.OnIndexChangedListener;
import com.qihoo.dr.community.comment.CategoryPagerAdapter;
import com.qihoo.dr.community.pojo.JavaBean.Category;
import com.qihoo.dr.community.pojo.JavaBean.Categorys;
import com.qihoo.dr.community.pojo.JavaBean.CategorysResponse;
import com.qihoo.dr.community.pojo.JavaBean.RecommendBannerItem;
import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.community.share.ShareServerImpl;
import com.qihoo.dr.community.helper.TagsUtils;
import com.qihoo.dr.community.v2.homepage.HomePageCoordinatorLayout;
import com.qihoo.dr.community.v2.homepage.HomePagePresenter;
import com.qihoo.dr.community.v2.homepage.HomePageView;
import com.qihoo.dr.community.v2.homepage.HomePageViewHolder;
import com.qihoo.dr.community.v2.homepage.cloudconfiguration.CloudConfigurationCache;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.LazyFragment;
import com.qihoo.dr.utils.ui.SlidingTabLayout;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 首页推荐
 */
public class FragmentRecommend extends LazyFragment implements View.OnClickListener {

    /**
     * Callbacks to the hosting screen. onHeaderReady is sent from both setRecommendListener and
     * initViews, so a host can receive it twice, and the first time with a null root view if the
     * listener is set before onCreateView.
     */
    public interface RecommendListener {

        void onRefresh();

        void onMenuClick();

        void onHeaderReady(View rootView);

        void onTopButtonClick();

        void onProfileClick();
    }

    /**
     * Page opened by onBannerClicked for any banner type it does not handle, through
     * openWebViewAutoClose with forceBrowser set to true.
     */
    public static final String NEED_UPDATE_URL = "https://" + Constants2.wapHost + "/help/needupdate/android";

    private String[] tabCodes = new String[]{
            "1", "3", "2",
            "4", "5"};

    /**
     * Sub-item types accepted by isRecommendType. An "onway" parent tag whose default sub-item has
     * a type outside this list gets no tab at all in buildTagCategories.
     */
    private String[] recommendTypes = new String[]{
            "1", "2",
            "11", "12", "13",};

    private RecommendListener recommendListener;
    private View rootView, bannerView;
    private HomePageCoordinatorLayout coordinatorLayout;
    private TextView tagMoreView;
    private View tagReduceView, tabLayoutReduceView, tabLayoutExpandView;
    private ImageView signIcon, signIcon2;
    private HomePageViewHolder homePageViewHolder;
    private HomePagePresenter homePagePresenter;
    private TagSelectPopup tagSelectPopup;
    private List<Tags> tags;
    /**
     * Process-wide tag list shared by all instances and guarded by the class lock in setTags and
     * loadTags. The instance field tags holds the same list object, so defaultCode changes made in
     * onTagSelected are also seen by later loadTags callers.
     */
    private static List<Tags> tagsTmp;

    /**
     * Bound to the main looper and used for the delayed home refresh, the sign-icon reset and the
     * delayed top-button click after a QR result; onDestroyView removes the first two.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * HTTP calls still in flight. Each call is added before enqueue and removes itself when its
     * callback runs; onUserInvisible and onDestroyView cancel whatever is left.
     */
    private HashSet<Call> pendingCalls = new HashSet<>();
    /**
     * dataLoaded becomes true only after a network response with errcode 0 has been handled on the
     * UI thread. cacheLoadStarted limits the DB cache read to once per instance, even if the
     * network load is retried.
     */
    private boolean dataLoaded = false, cacheLoadStarted = false;
    /**
     * One-shot flag: refreshRecommend acts only while it is set and clears it, so each
     * setNeedRefresh(true) yields at most one refresh.
     */
    private boolean needRefresh = false;
    private CustomViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CategoryPagerAdapter categoryAdapter;
    private List<RecommendBannerItem> bannerItems = new ArrayList<>();
    /**
     * Blocks a second request while one is pending. Every completion path clears it, on the UI
     * thread when uiHandler exists and directly on the callback thread otherwise, so a paused
     * fragment can retry on its next resume.
     */
    private boolean categoryLoading = false;
    /**
     * The first lazy load is the initial show and does not call refreshRecommend; later ones do.
     */
    private boolean firstRealVisible = true;
    private ConvenientBanner convenientBanner;
    private boolean paused = true;
    /**
     * Set in onResume and nulled in onPause and onDestroyView. Network callbacks test it before
     * posting, so results that arrive while paused change no UI and are lost.
     */
    private Handler uiHandler;
    /**
     * Set before the build work in doInitCategories, so a failure there is logged once and the
     * tabs are not rebuilt on every resume.
     */
    private boolean categoriesInitialized;
    /**
     * Posted one second after each onResume to ask the main page listener for fresh home data;
     * onDestroyView removes it.
     */
    private Runnable delayedRefresh = new Runnable() {
        @Override
        public void run() {
            refreshHomeService();
        }
    };

    /**
     * Holds an action that waits for login. openWebViewInternal fills the URL, title, class and
     * traffic-warning fields before calling startLogin, and onResume replays them once
     * loginReceiver has seen a logged-in account; onResume, onUserInvisible and onDestroyView
     * reset them.
     */
    private PendingAction pendingAction;
    private String pendingUrl, pendingTitle;
    private boolean forceBrowser;
    private Class pendingActivityClass;
    private boolean pendingTrafficWarning;
    private ActionListener actionListener;
    /**
     * Starts as true, so onPause resets the sign icons only after markUnsigned has switched them.
     */
    private boolean signed = true;
    /**
     * Clears any Glide request on both icons before setting the default drawables, so a load still
     * in progress cannot draw over them afterwards.
     */
    private Runnable signResetRunnable = new Runnable() {
        @Override
        public void run() {
            releaseSignIcons();
            signIcon.setImageResource(R.drawable.ic_sign_default);
            signIcon2.setImageResource(R.drawable.ic_sign_default2);
        }
    };

    /**
     * Given to the adapter in initBanner. Pages ask it for a data reload, which only runs while
     * nothing has loaded yet, and for the single shared banner header.
     */
    private CategoryFragment.CategoryListener categoryListener = new CategoryFragment.CategoryListener() {
        @Override
        public void onRequestRefresh() {
            if (!dataLoaded) {
                loadCategoryData();
            }
        }

        @Override
        public View getHeaderView(View viewToDisable) {
            // initBanner reuses the banner once it exists, but it also reapplies the current
            // bannerItems, so a page that asks later still sees banners that arrived earlier. The
            // view passed in is handed to the banner through setDisbaleViewWhenMove.
            initBanner(rootView);
            convenientBanner.setDisbaleViewWhenMove(viewToDisable);
            return bannerView;
        }


    };

    /**
     * The first onPageSelected comes from the initial page setup and skips refreshRecommend; only
     * later selections by the user call it.
     */
    private boolean firstPageSelect = true;
    private boolean pendingLoginResume = false;

    /**
     * Unregisters itself on the first broadcast it gets. It only records that login succeeded; the
     * stored action runs in onResume after the login screen closes.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //登陆成功回调
            BroadcastUtils.unregisterReceiver(getContext(), this);
            if (!AccountManager.getInstance().isLoggedIn()) {
                return;
            }

            pendingLoginResume = true;
        }
    };
    private Handler handler = new Handler();
    /**
     * Page selected when the tabs are built, read from the saved last parent code in
     * buildTagCategories. saveLastTabPosition also uses it to skip repeated saves of the same
     * position.
     */
    private int lastTabPosition;
    /**
     * Lets onStart skip refreshRecommend on the first start and call it on every later start.
     */
    boolean firstStart = true;

    /**
     * Notifies the listener at once, so a listener set after onCreateView still receives the root
     * view; before onCreateView that view is null.
     */
    public void setRecommendListener(RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
        this.notifyHeaderReady();
    }


    /**
     * The saved child-fragment and view-state keys are removed before super runs, so after
     * recreation no old channel pages or view states are restored and the pages are rebuilt from
     * the categories.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不恢复子Fragment和View的状态
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("android:support:fragments")) {
                savedInstanceState.remove("android:support:fragments");
            }
            if (savedInstanceState.containsKey("android:view_state")) {
                savedInstanceState.remove("android:view_state");
            }
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * Replaces the shared tag list; the next loadTags returns it without reading prefs.
     */
    public static synchronized void setTags(List<Tags> tags) {
        tagsTmp = tags;
    }

    /**
     * Reads the tags from prefs only while the shared list is null. After that every caller gets
     * the same cached list, even if prefs change, until setTags replaces it.
     */
    public static synchronized List<Tags> loadTags(Context context) {
        AppLog.warn("FragmentRecommend", "loadTagsIfNeedTags mTagsTmp = " + tagsTmp);
        if (tagsTmp == null) {
            tagsTmp = TagsUtils.loadTagsFromPrefs(context);
        }
        return tagsTmp;
    }

    private ShareServerImpl shareServer;

    /**
     * The order matters: initViews runs initCategoryTabs before initBanner, because initBanner
     * hands categoryListener to categoryAdapter. The connectivity receiver is registered on every
     * view creation and unregistered in onDestroyView or after a successful load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shareServer = new ShareServerImpl(getActivity(), null, null);
        rootView = inflater.inflate(R.layout.fragment_fragment_recommend, container, false);
        coordinatorLayout = (HomePageCoordinatorLayout) rootView.findViewById(R.id.homepage_coordinatorlayout);
        coordinatorLayout.setWrapperContract(new HomePageCoordinatorLayout.WrapperContract() {
            @Override
            public View getScrollView() {
                // Asked each time the coordinator needs a scroll target, so it always follows the
                // page currently shown; pages that are not HomePageView give null.
                Fragment fragment = categoryAdapter.getPrimaryFragment();
                if (fragment != null && fragment instanceof HomePageView) {
                    HomePageView homePageView = (HomePageView) fragment;
                    return homePageView.getHeaderView();
                }
                return null;
            }
        });


        tags = loadTags(getContext());
        if (rootView != null)
            initViews(rootView);
        registerConnectivityReceiver();
        return rootView;
    }

    /**
     * 刷新当前频道
     */
    public void scrollTopAndRefresh() {
        AppLog.error("v2_home_page", "FragmentRecommend scrollTopAndRefresh");
        if (isAdded()) {
            if (categoryAdapter != null) {
                Fragment fragment = categoryAdapter.getPrimaryFragment();
                if (fragment != null && fragment instanceof HomePageView) {
                    HomePageView homePageInterface = (HomePageView) fragment;
                    homePageInterface.refresh();
                }
            }
        }
    }

    /**
     * Builds the tabs first so categoryAdapter exists for initBanner, then places the banner in
     * its wrapper and starts the presenter. The tab pages themselves are filled later by
     * doInitCategories.
     */
    private void initViews(View view) {

        initCategoryTabs(view);
        initBanner(view);
        FrameLayout bannerWrapper = (FrameLayout) rootView.findViewById(R.id.banner_wrapper);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        bannerWrapper.addView(bannerView, lp);

        homePageViewHolder = new HomePageViewHolder(rootView);
        homePagePresenter = new HomePagePresenter(homePageViewHolder, this);
        homePagePresenter.loadStaticConfiguration();

        notifyHeaderReady();

        tagMoreView = (TextView) view.findViewById(R.id.tag_more);
        // The label that opens the tag popup is shown only when tags exist, which is also the case
        // in which buildCategories builds tag tabs.
        if (TagsUtils.hasTags(tags)) {
            tagMoreView.setVisibility(View.VISIBLE);
        } else {
            tagMoreView.setVisibility(View.GONE);
        }
        tagMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagMore();
            }
        });
        tagReduceView = view.findViewById(R.id.tag_reduce);
        tabLayoutReduceView = view.findViewById(R.id.tab_layout_reduce);
        tabLayoutExpandView = view.findViewById(R.id.tab_layout_expand);

        // Setting even a null listener makes the background clickable, so taps on it are consumed
        // and do not reach the views underneath.
        view.findViewById(R.id.stick_bar_background).setOnClickListener(null);
        view.findViewById(R.id.stick_bar_button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopButtonClick();
            }
        });
        view.findViewById(R.id.stick_bar_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopButtonClick();
            }
        });
        view.findViewById(R.id.stick_bar_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignClicked();
            }
        });
        view.findViewById(R.id.stick_bar_sign2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignClicked();
            }
        });
        signIcon = (ImageView) view.findViewById(R.id.stick_bar_sign_icon);
        signIcon2 = (ImageView) view.findViewById(R.id.stick_bar_sign_icon2);
    }

    /**
     * Returns early until initViews has found the icons. Any pending reset is cancelled first, so
     * calling it again restarts the timer: markUnsigned at 0 s and again at 4 s resets the icons
     * at 14 s. Glide failures are logged, and the reset is still scheduled.
     */
    private void switchSignStatus(boolean signed) {
        AppLog.warn("FragmentRecommend", "switchSignStatue hasSigned = " + signed + " mSignIcon = " + signIcon);
        if (signIcon == null)
            return;
        mainHandler.removeCallbacks(signResetRunnable);
        this.signed = signed;
        if (signed) {
            signIcon.setImageResource(R.drawable.ic_signed);
            signIcon2.setImageResource(R.drawable.ic_signed2);
        } else {
            try {
                Glide.with(this).load(R.drawable.ic_unsign).diskCacheStrategy(DiskCacheStrategy.ALL).into(signIcon);
                Glide.with(this).load(R.drawable.ic_unsign2).diskCacheStrategy(DiskCacheStrategy.ALL).into(signIcon2);
            } catch (Throwable e) {
                AppLog.warnWithTrace("FragmentRecommend", "switchSignStatue", e);
            }

            mainHandler.postDelayed(signResetRunnable, 10 * 1000);
        }
    }

    /**
     * The activity starts the QR page, so this fragment sees the 2817 result only if the activity
     * passes it on to onActivityResult here.
     */
    public void openQRMoveCar() {
        Intent intent = new Intent(getContext(), ActivityQRMoveCar.class);
        getActivity().startActivityForResult(intent, 2817);
    }

    public void onTopButtonClick() {
        if (recommendListener != null) {
            recommendListener.onTopButtonClick();
        }
    }

    private void notifyHeaderReady() {
        if (recommendListener != null) {
            recommendListener.onHeaderReady(rootView);
        }
    }

    /**
     * The popup is created on first use, bound to the tags list and reused afterwards. If the
     * coordinator is not expanded, it is animated first and the popup opens when the animation
     * ends; the listener removes itself on end or cancel, so it fires only once, and a cancelled
     * animation opens no popup.
     */
    private void showTagMore() {
        if (tagSelectPopup == null) {
            tagSelectPopup = new TagSelectPopup(getContext());
            tagSelectPopup.setAnchorView(tabLayoutReduceView);
            tagSelectPopup.setTags(tags);
            tagSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tabLayoutExpandView.setVisibility(View.GONE);
                }
            });
            tagSelectPopup.setOnTagSelectListener(new TagSelectPopup.OnTagSelectListener() {
                @Override
                public void onTagSelected(TagSelectPopup.TagItem tag) {
                    FragmentRecommend.this.onTagSelected(tag);
                }
            });
        }

        AppLog.warn("FragmentRecommend", "showTagMore isCovered = " + coordinatorLayout.isExpanded());
        if (!coordinatorLayout.isExpanded()) {
            coordinatorLayout.animateToCollapsed();
            coordinatorLayout.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    coordinatorLayout.setAnimatorListenerAdapter(null);
                    expandTagPopup();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    coordinatorLayout.setAnimatorListenerAdapter(null);
                }
            });
        } else {
            expandTagPopup();
        }
    }

    /**
     * The expand view is shown together with the popup; the popup's dismiss listener hides it
     * again.
     */
    private void expandTagPopup() {
        tagSelectPopup.show();
        tabLayoutExpandView.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on a sub-item with a non-empty code under a known parent. Picking the current
     * sub-item only switches the page. Otherwise the new default is saved. "onway" rebuilds all
     * tabs, because the sub-item type decides which page class is used, while other parents patch
     * their category and live page in place. For example, picking a new sub-item under "feed_h5"
     * updates its category and loads the new URL in its page.
     */
    private void onTagSelected(TagSelectPopup.TagItem tag) {
        AppLog.warn("FragmentRecommend", "onTagSelected tag = " + tag);
        if (tag != null && tag.subItem != null && !TextUtils.isEmpty(tag.subItem.code)) {
            Tags parentTag = TagsUtils.findTagByCode(tags, tag.parentCode);
            if (parentTag == null)
                return;
            // The parent's category index is used both for its category and as the ViewPager page
            // below. Tags that buildTagCategories skips have no category, so it is not their index
            // in tags.
            final int tagPos = indexOfCategory(parentTag.code);
            if (!parentTag.defaultCode.equals(tag.subItem.code)) {
                parentTag.defaultCode = tag.subItem.code;
                saveTags();
                AppLog.warn("FragmentRecommend", "onTagSelected tagPos = " + tagPos);
                if ("onway".equals(parentTag.code)) {
                    refreshCategories();
                    StatAgentHelper.onEventWithParam(getContext(), "home_information_on_the_way", "ID", tag.subItem.code);
                } else {
                    updateCategoryData(tag, tagPos);
                    updateCategoryFragment(tag);
                    if ("feed_videos".equals(parentTag.code)) {
                        StatAgentHelper.onEventWithParam(getContext(), "home_information_fast_video", "ID", tag.subItem.code);
                    } else if ("feed_h5".equals(parentTag.code)) {
                        StatAgentHelper.onEventWithParam(getContext(), "home_information_car_news", "ID", tag.subItem.code);
                    }
                }
                if (tagMoreView != null) {
                    tagMoreView.setText(tag.subItem.name);
                }
            }
            if (viewPager != null) {
                // Posted so that the page switch runs after the adapter changes above have been
                // applied to the pager.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(tagPos);
                    }
                });
            }
        }
    }

    /**
     * 把选中的二级频道交给已创建的频道页面并重新加载
     *
     * @param tag
     */
    private void updateCategoryFragment(TagSelectPopup.TagItem tag) {
        // Only pages that already exist are updated: CommunityFragment reloads with the new
        // sub-item and InfoFlowWebViewFragment loads the sub-item's URL. A page created later
        // reads the sub-item from its category, which updateCategoryData has already set.
        if (categoryAdapter == null)
            return;
        Fragment fragment = categoryAdapter.getFragmentByTag(tag.parentCode);
        if (fragment == null)
            return;
        if (fragment instanceof CommunityFragment) {
            CommunityFragment communityFragment = (CommunityFragment) fragment;
            communityFragment.setSelectedSubItem(tag.subItem);
            communityFragment.onVisibleRefresh();
        } else if (fragment instanceof InfoFlowWebViewFragment) {
            InfoFlowWebViewFragment infoFlowWebViewFragment = (InfoFlowWebViewFragment) fragment;
            infoFlowWebViewFragment.setSelectedSubItem(tag.subItem);
            infoFlowWebViewFragment.loadNewUrl(tag.subItem.url);
        }
    }


    /**
     * 把选中的二级频道写入对应的频道数据
     *
     * @param tag
     * @param tagPos
     */
    private void updateCategoryData(TagSelectPopup.TagItem tag, int tagPos) {
        // Writes the sub-item only when the category at tagPos belongs to the same parent. An
        // out-of-range index, such as -1 from indexOfCategory, throws inside the try and is only
        // logged.
        if (categoryAdapter != null && categoryAdapter.categories != null) {
            try {
                Category category = categoryAdapter.categories.get(tagPos);
                if (category.tagParentCode.equals(tag.parentCode)) {
                    category.subItem = tag.subItem;
                }
            } catch (Throwable e) {
                AppLog.warnWithTrace("FragmentRecommend", "modifyListData", e);
            }
        }
    }

    /**
     * The page of the category built for the parent code, or -1 when it has none.
     */
    private int indexOfCategory(String parentCode) {
        // Compares with parentCode.equals, so the parent code must not be null, and
        // categoryAdapter and its categories must already exist. Default categories have no
        // tagParentCode, so they never match.
        List<Category> categorys = categoryAdapter.categories;
        for (int i = 0; i < categorys.size(); ++i) {
            if (parentCode.equals(categorys.get(i).tagParentCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Persists the whole tags list, including every parent's defaultCode, off the UI thread.
     */
    private void saveTags() {
        TagsUtils.saveTagsInBackground(getContext(), tags);
    }

    public void onMenuClick() {
        if (recommendListener != null) {
            recommendListener.onMenuClick();
        }
    }

    private void openLocalPhotoPage() {
        startActivity(new Intent("com.qihoo.dr.action.ActivityLocalPhoto"));
    }

    private void openLocalVideoPage() {
        startActivity(new Intent("com.qihoo.dr.ShareVideo.action.ActivityLocalVideo"));
    }

    /**
     * Without login, starts the login flow with a stored action. onResume only replays
     * doStartWebViewActivity, so these publish actions are cleared there without running.
     */
    public void onPublishPhotoClicked() {
        if (AccountManager.getInstance().isLoggedIn()) {
            openLocalPhotoPage();
        } else {
            startLoginFlow(PendingAction.doClickPublishPhoto);
        }
    }

    public void onPublishVideoClicked() {
        if (AccountManager.getInstance().isLoggedIn()) {
            openLocalVideoPage();
        } else {
            startLoginFlow(PendingAction.doClickPublishVideo);
        }
    }

    public void onRefreshRequested() {
        if (recommendListener != null) {
            recommendListener.onRefresh();
        }
    }

    public void setMessageCount(int count) {
        if (homePageViewHolder != null) {
            homePageViewHolder.setMsgCount(count);
        }
    }

    public void markSigned() {
        switchSignStatus(true);
    }

    public void markUnsigned() {
        switchSignStatus(false);
    }

    /**
     * The sticky-bar sign buttons only report the click through actionListener; nothing happens
     * when no listener is set.
     */
    public void onSignClicked() {
        if (actionListener != null) {
            actionListener.onConfirm();
        }
    }

    /**
     * The first call inflates the banner, registers categoryListener on the adapter and wires the
     * four entry views to onClick, which acts only on layout_sign_in. Every call reapplies
     * bannerItems when there are any.
     */
    private void initBanner(View rootView) {
        if (this.convenientBanner == null) {
            bannerView = View.inflate(rootView.getContext(), R.layout.layout_banner, null);
            convenientBanner = (ConvenientBanner) bannerView.findViewById(R.id.convenientBanner);
            categoryAdapter.setTabListener(categoryListener);

            bannerView.findViewById(R.id.layout_360mall2).setOnClickListener(this);
            bannerView.findViewById(R.id.layout_door_installation2).setOnClickListener(this);
            bannerView.findViewById(R.id.layout_install_video_help2).setOnClickListener(this);
            bannerView.findViewById(R.id.layout_sign_in).setOnClickListener(this);
        }
        if (bannerItems != null && bannerItems.size() > 0) {
            showBanner(bannerItems);
        }
    }

    private BroadcastReceiver connectivityReceiver;

    /**
     * The receiver is created once but registered on each call. On a connectivity change with
     * reachable hosts, it retries the category load (which only runs while nothing has loaded
     * yet), lets the presenter reload what it needs, and tells the pending page's adapter that the
     * network is back.
     */
    private void registerConnectivityReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppLog.warn("FragmentRecommend", "onReceive:getAction=" + intent.getAction());
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
                        categoryListener.onRequestRefresh();
                        if (homePagePresenter != null) {
                            homePagePresenter.loadIfNeeded();
                        }
                        if (categoryAdapter != null && categoryAdapter.getPendingFragment() != null && categoryAdapter.getPendingFragment().adapter != null) {
                            categoryAdapter.getPendingFragment().adapter.onNetworkReady();
                        }
                    }
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The
     * exception is ignored here, so the successful-load path and onDestroyView can both call this.
     */
    private void unregisterConnectivityReceiver() {
        try {
            getActivity().unregisterReceiver(connectivityReceiver);
        } catch (Throwable e) {

        }
    }

    /**
     * Creates an empty adapter that doInitCategories fills later. With an offscreen limit of 3, up
     * to three pages on each side of the current one stay alive. Tapping the tab that is already
     * selected refreshes that page instead of switching.
     */
    private void initCategoryTabs(View view) {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.id_tab_layout);
        viewPager = (CustomViewPager) view.findViewById(R.id.id_category_fragment_container);
        final FragmentManager fm = getChildFragmentManager();
        if (fm == null) {
            return;
        }
        categoryAdapter = new CategoryPagerAdapter(fm);
        categoryAdapter.setViewPager(viewPager);
        viewPager.setAdapter(categoryAdapter);
        viewPager.setOffscreenPageLimit(3);

        tabLayout.setTabViewIds(R.layout.tab_item_category_layout, R.id.tab_textview);
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.title_bar_tab_selected_indicator_color));
        tabLayout.smoothScrollTo(0, 0);
        tabLayout.setITabOnClickListener(new SlidingTabLayout.ITabOnClickListener() {
            @Override
            public void onTabClick(View tab, int index) {
                if (viewPager.getCurrentItem() == index) {
                    scrollTopAndRefresh();
                }
            }
        });

        setupPageChangeListener();

    }

    /**
     * On each page selection after the first, it runs the one-shot refresh, updates the sub-tag
     * label, hides the feed-video dot and saves the position.
     */
    private void setupPageChangeListener() {
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!firstPageSelect) {
                    AppLog.warn("FragmentRecommend", "1331onPageSelected");
                    refreshRecommend();
                }
                firstPageSelect = false;
                updateSubTagName();

                // 当Tab是“快视频”时不显示小红点
                hideFeedVideoRedDot(position);

                saveLastTabPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Skips a position equal to the last one saved. The value saved is the code of the tag at that
     * index in tags; a position outside the list throws and is logged.
     */
    private void saveLastTabPosition(int position) {
        if (tags == null)
            return;
        if (position == lastTabPosition)
            return;
        lastTabPosition = position;
        try {
            Tags tag = tags.get(position);
            if (tag != null) {
                TagsUtils.saveLastParentCode(getContext(), tag.code);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "saveLastTagParentCode", e);
        }

    }

    /**
     * The banner's other three entry views also use this listener, but only the sign-in entry has
     * an action.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.layout_sign_in){
            openSignInPage();
        }
    }

    private void refreshHomeService() {
        if (Constants2.mainPageListener != null) {
            Constants2.mainPageListener.refreshHomeData();
        }
    }

    private void openSignInPage() {
        if (Constants2.mainPageListener != null) {
            Constants2.mainPageListener.openSignIn();
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Publish actions ask for login with the chooser allowed and the request-guide mode set.
     */
    private void startLoginFlow(PendingAction pendingAction) {
        startLogin(pendingAction, false, true);
    }

    /**
     * The receiver is registered before the login screen opens, so the success broadcast cannot be
     * missed; a null AccountManager means no login is shown and no action is stored.
     */
    private void startLogin(PendingAction pendingAction, boolean loginWithNoOtherChooser, boolean onlyRequestGuide) {
        AccountManager am = AccountManager.getInstance();
        if (am == null) {
            return;
        }

        BroadcastUtils.registerReceiver(getContext(), loginReceiver);
        this.pendingAction = pendingAction;
        am.showLogin(getActivity(), loginWithNoOtherChooser, onlyRequestGuide);
    }

    /**
     * Each page is as wide as the display and one third as tall: a 1080 px wide display gives 1080
     * x 360 pages. Clicks index into the list passed in, which is bannerItems, a list filled in
     * place. With more than one item the banner loops, shows an indicator and starts turning every
     * 3000 ms after 5 s, unless the fragment is detached by then; a single item is static.
     */
    private void showBanner(final List<RecommendBannerItem> items) {
        if (convenientBanner == null) {
            return;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        convenientBanner.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return newHolder();
            }

            public ImageHolderView newHolder() {
                return new ImageHolderView(metrics.widthPixels, metrics.widthPixels / 3);
            }
        }, items).setOnItemClickListener(new OnIndexChangedListener() {
            @Override
            public void onIndexChanged(int position) {
                RecommendBannerItem bannerItem = items.get(position);
                onBannerClicked(bannerItem);
            }
        });
        if (items.size() > 1) {
            convenientBanner.setManualPageable(true);
            convenientBanner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).
                    setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setCanLoop(true);
            convenientBanner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && convenientBanner != null) {
                        convenientBanner.startTurning(3000);
                    }
                }
            }, 5000);
        } else {
            convenientBanner.setManualPageable(false);
            convenientBanner.setCanLoop(false).notifyDataSetChanged();
        }
    }

    /**
     * Every click is logged with its id and title before dispatch. Type "1" opens a web page, "2"
     * a photo, "3" a channel, "4" a profile and "5" the community home; any other type opens
     * NEED_UPDATE_URL.
     */
    private void onBannerClicked(RecommendBannerItem item) {
        if (item == null || item.type == null) {
            return;
        }
        StatAgentHelper.onEventWithTwoParams(getContext(), "Banner_Clicks", "ID", item.id, "Title", item.title);

        switch (item.type) {
            case "1":
                openWebView(item.getH5Url(), item.title, item.isNeedLogin(), item.isWifiRecommend(),
                        ServiceUtils.isForceBrowser(item.link_open_type, item.link_deal_type));
                break;
            case "2":
                openPhotoDetail(item.param1);
                break;
            case "3":
                openChannel(item.param1, item.title);
                break;
            case "4":
                openProfile(item.param1, null, null);
                break;
            case "5":
                if (Constants2.mainPageListener != null) {
                    Constants2.mainPageListener.openCommunityHome();
                }
                break;
            default:
                openWebViewAutoClose(NEED_UPDATE_URL, "", false, false,
                        true);
                break;
        }
    }

    /**
     * 加载分类数据
     */
    private void loadCategoryData() {
        // 启动对cache中对数据的解析
        if (!dataLoaded && !cacheLoadStarted) {
            cacheLoadStarted = true;

            subscriptions.add(DaoManager.Holder.instance.getDaoSession()
                    .getSimpleCacheEntityDao()
                    .queryBuilder()
                    .where(SimpleCacheEntityDao.Properties.Key.eq(CloudConfigurationCache.class.getName()))
                    .rx()
                    .unique()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger2.logError("loadCategorysData cache fail.", throwable);
                        }

                        @Override
                        public void onNext(Object o) {
                            SimpleCacheEntity simpleCacheEntity = (SimpleCacheEntity) o;
                            onCacheLoaded(simpleCacheEntity);
                        }

                        public void onCacheLoaded(SimpleCacheEntity cache) {
                            if (cache != null) {
                                Logger2.logErrorWithTag("loadCategorysData get cache:", cache.getValue());
                                CategorysResponse categorysResponse = GsonUtils.gson.fromJson(cache.getValue(), CategorysResponse.class);
                                onLoadCategorysSuccess(categorysResponse.data);
                            } else {
                                Logger2.logError("loadCategorysData NO cache");
                            }
                        }
                    })
            );
        }

        // The network stage is skipped when there is no shared client or a request is already
        // pending; in both cases the cache stage above may still have started.
        if (Constants2.httpClient == null) {
            return;
        }
        if (categoryLoading) {
            return;
        }

        categoryLoading = true;
        String url = shareServer.buildIndexNavUrl();
        final Request request = shareServer.newRequestBuilder().url(url).build();
        final Call call = Constants2.httpClient.newCall(request);
        pendingCalls.add(call);
        // OkHttp runs these callbacks on its own thread, so every UI change is posted through
        // uiHandler, and only while the fragment is resumed. Either way categoryLoading is
        // cleared, which allows a retry.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                releaseCall();
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadCategorysError(-1);
                            categoryLoading = false;
                        }
                    });
                } else {
                    categoryLoading = false;
                }
            }

            private void releaseCall() {
                pendingCalls.remove(call);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                releaseCall();
                try {
                    String httpResult = response.body().string();
                    AppLog.warn("FragmentRecommend", "loadCategorysData http_result = " + httpResult);
                    final CategorysResponse categorysResponse = new Gson().fromJson(httpResult, CategorysResponse.class);
                    final int errcode = categorysResponse.errcode;
                    AppLog.warn("FragmentRecommend", "errcode=" + errcode);
                    // With errcode 0 the raw response replaces the cached entity stored under this
                    // key, and the next cold start reads it in the cache stage. Any other errcode
                    // takes the error path, which falls back to the single default tab.
                    if (errcode == 0) {
                        // 保存到db
                        final String jsonContent = httpResult;
                        DaoManager.Holder.instance.getDaoSession()
                                .getSimpleCacheEntityDao().rx()
                                .insertOrReplace(new SimpleCacheEntity(CloudConfigurationCache.class.getName(), jsonContent))
                                .subscribe(new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        onCacheSaved((SimpleCacheEntity) o);
                                    }

                                    public void onCacheSaved(SimpleCacheEntity o) {
                                    }
                                }, new Action1() {
                                    @Override
                                    public void call(Object throwable) {
                                        onCacheSaveError((Throwable) throwable);
                                    }

                                    public void onCacheSaveError(Throwable throwable) {
                                        Logger2.logError("fail.", throwable);
                                    }
                                });
                        Logger2.logError("loadCategorysData done and write cache:" + jsonContent);

                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The banner is applied before dataLoaded is set, because
                                    // onLoadCategorysSuccess ignores data once dataLoaded is true.
                                    // With the flag set, later connectivity changes and resumes no
                                    // longer reload, so the receiver is dropped.
                                    onLoadCategorysSuccess(categorysResponse.data);
                                    categoryLoading = false;
                                    dataLoaded = true;
                                    unregisterConnectivityReceiver();
                                }
                            });
                        } else {
                            categoryLoading = false;
                        }
                    } else {
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onLoadCategorysError(errcode);
                                    categoryLoading = false;
                                }
                            });
                        } else {
                            categoryLoading = false;
                        }
                    }
                } catch (final Exception e) {
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadCategorysError(-1);
                                categoryLoading = false;
                            }
                        });
                    } else {
                        categoryLoading = false;
                    }
                    AppLog.warnWithTrace("FragmentRecommend", "parse json of " + response, e);
                }
            }
        });
    }

    /**
     * Only banner_top is used, and only while dataLoaded is false. The list is replaced in place,
     * so the banner's click handler sees the new items. For example, a cached list of 3 banners is
     * replaced by 5 from the network before dataLoaded is set, while an empty list keeps the
     * banners already shown.
     */
    private void onLoadCategorysSuccess(Categorys categorys) {
        try {
            if (!dataLoaded && categorys != null && categorys.banner_top != null && categorys.banner_top.size() > 0) {
                bannerItems.clear();
                bannerItems.addAll(categorys.banner_top);
                showBanner(bannerItems);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "onLoadCategorysSuccess", e);
        }
    }

    /**
     * Used when there are no tags: one recommend tab of type "2", whose tag id depends on
     * AppConfig2.isSvideoVersion, followed by three page-class tabs of type "1".
     */
    private List<Category> buildDefaultCategories() {
        List<Category> categories = new ArrayList<>();
        final Category recommendTab = new Category();
        if (AppConfig2.isSvideoVersion) {
            recommendTab.tag_id = "24";
        } else {
            recommendTab.tag_id = "14";
        }
        recommendTab.s_tag_name = getString(R.string.item_recommend);
        recommendTab.tag_name = getString(R.string.item_recommend);
        recommendTab.type = "2";
        recommendTab.page_id_qdas = "page_svideo_recommend";
        categories.add(recommendTab);

        Category newestTab = new Category();
        newestTab.s_tag_name = getString(R.string.fragment_find_btn_newest);
        newestTab.type = "1";
        newestTab.fragment = NewestFragment2.class.getName();
        categories.add(newestTab);

        Category nearbyTab = new Category();
        nearbyTab.s_tag_name = getString(R.string.fragment_find_btn_nearby);
        nearbyTab.type = "1";
        nearbyTab.fragment = SVideoNearbyFragment.class.getName();
        nearbyTab.showTitle = false;
        categories.add(nearbyTab);

        Category hotTab = new Category();
        hotTab.s_tag_name = getString(R.string.recommend_tab_name_hot);
        hotTab.type = "1";
        hotTab.fragment = SVideoHotListFragment.class.getName();
        categories.add(hotTab);
        return categories;
    }

    /**
     * Builds one category per parent tag that has a code and a default sub-item that can be found,
     * for the four known codes; anything else is skipped, so a category's index can differ from
     * its tag's index. The first build for each tag sends a stats event once and clears its first
     * flag, and the change is then saved. The red-dot flag is read on a worker thread and posted
     * back to the UI.
     */
    private List<Category> buildTagCategories() {
        List<Category> categories = new ArrayList<>();
        boolean isTagClicked = false;
        for (Tags parentTag : tags) {
            if (TextUtils.isEmpty(parentTag.code)) {
                continue;
            }

            Tags.SubItem sub = TagsUtils.findSubItemByCode(parentTag.subItems, parentTag.defaultCode);
            if (sub == null)
                continue;

            Category category = new Category();
            category.tagParentCode = parentTag.code;
            category.s_tag_name = parentTag.name;
            category.subItem = sub;
            category.type = "255";

            if ("onway".equals(parentTag.code)) {
                // For "onway" the sub-item type picks the page: "2" is a recommend page, while
                // "11", "12" and "13" use a page class; other accepted types keep type "255".
                if (!isRecommendType(sub.type))
                    continue;

                if (parentTag.isFirst()) {
                    parentTag.setFirst(false);
                    isTagClicked = true;
                    StatAgentHelper.onEventWithParam(getContext(), "home_information_on_the_way", "ID", sub.code);
                }

                category.tag_id = sub.tagId;
                if ("2".equals(sub.type)) {
                    category.type = "2";
                    category.page_id_qdas = "page_svideo_recommend";
                } else if ("11".equals(sub.type)) {
                    category.type = "1";
                    category.fragment = NewestFragment2.class.getName();
                } else if ("12".equals(sub.type)) {
                    category.type = "1";
                    category.fragment = SVideoNearbyFragment.class.getName();
                    category.showTitle = false;
                } else if ("13".equals(sub.type)) {
                    category.type = "1";
                    category.fragment = SVideoHotListFragment.class.getName();
                }
            } else if ("feed_videos".equals(parentTag.code)) {
                category.fragment = SVideoHotFragment.class.getName();
                if (parentTag.isFirst()) {
                    parentTag.setFirst(false);
                    isTagClicked = true;
                    StatAgentHelper.onEventWithParam(getContext(), "home_information_fast_video", "ID", sub.code);
                }
            } else if ("feed_h5".equals(parentTag.code)) {
                category.fragment = InfoFlowWebViewFragment.class.getName();
                if (parentTag.isFirst()) {
                    parentTag.setFirst(false);
                    isTagClicked = true;
                    StatAgentHelper.onEventWithParam(getContext(), "home_information_car_news", "ID", sub.code);
                }

            } else if ("community_h5".equals(parentTag.code)) {
                category.fragment = ForumFragment.class.getName();
            } else {
                continue;
            }
            categories.add(category);
        }

        if (isTagClicked) {
            TagsUtils.saveTagsInBackground(getContext(), tags);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean videoClicked = SettingCommon.getConfigBoolean(getContext(), "HAS_CLICK_FEED_VIDEO", false);
                if (!videoClicked) {
                    tabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            showFeedVideoRedDot();
                        }
                    });
                }
            }
        }).start();

        // The saved parent code is looked up in tags, not in the built categories, to choose the
        // page that doInitCategories opens.
        String lastParentCode = TagsUtils.getLastParentCode(getContext());
        if (!TextUtils.isEmpty(lastParentCode)) {
            lastTabPosition = TagsUtils.indexOfTagCode(tags, lastParentCode);
        }
        return categories;
    }

    /**
     * Falls back to the default tabs when no tags exist.
     */
    private List<Category> buildCategories() {
        if (TagsUtils.hasTags(tags)) {
            return buildTagCategories();
        }
        return buildDefaultCategories();
    }

    private void initCategoriesIfNeeded() {
        if (!categoriesInitialized) {
            doInitCategories();
        }
    }

    /**
     * Swiping is disabled while the pages are set up and enabled again 500 ms later, when the
     * sub-tag label is also refreshed. setViewPager is called again after the adapter is filled,
     * so the tabs show the new categories. A failure is logged, and the flag set above keeps it
     * from running again.
     */
    private void doInitCategories() {
        AppLog.warn("FragmentRecommend", "doInitCategorysData()");
        categoriesInitialized = true;
        try {
            tabLayout.setViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setScrollEnabled(false);

            List<Category> categories = buildCategories();
            categoryAdapter.replaceCategories(categories, 0);
            categoryAdapter.notifyDataSetChanged();

            tabLayout.setViewPager(viewPager);
            viewPager.setCurrentItem(lastTabPosition, false);

            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setScrollEnabled(true);
                    updateSubTagName();
                }
            }, 500);
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "initCategorysData", e);
        }
    }

    /**
     * The dot is shown only for an index greater than 0, so a "feed_videos" tag in the first
     * position, or no such tag (-1), gets no dot. The tab's count view serves as the dot.
     */
    private void showFeedVideoRedDot() {
        if (tags == null)
            return;
        int tagPos = TagsUtils.indexOfTagCode(tags, "feed_videos");
        if (tagPos > 0) {
            View redpotView = getTagRedDotView(tagPos);
            if (redpotView != null) {
                redpotView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dot is hidden only when the selected position is the feed-video index, but the clicked
     * flag is set on every page selection, so the dot does not return on the next build.
     */
    private void hideFeedVideoRedDot(int position) {
        if (tags == null)
            return;
        int tagPos = TagsUtils.indexOfTagCode(tags, "feed_videos");
        if (tagPos > 0 && position == tagPos) {
            View redpotView = getTagRedDotView(tagPos);
            if (redpotView != null) {
                redpotView.setVisibility(View.GONE);
            }
        }

        SettingCommon.setConfigBoolean(getContext(), "HAS_CLICK_FEED_VIDEO", true);
    }

    /**
     * Rebuilds every tab from the current tags and replaces the adapter's categories.
     */
    private void refreshCategories() {
        List<Category> categorys = buildCategories();
        categoryAdapter.replaceCategories(categorys, 0);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Posted so that it runs after any pending pager changes. instantiateItem returns the page at
     * the current position. Only pages that implement SubItemSelectable and have a selected
     * sub-item change the label, and a null name shows as empty.
     */
    private void updateSubTagName() {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = (Fragment) categoryAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                AppLog.warn("FragmentRecommend", "updateSubTagName fragment = " + fragment);
                if (fragment instanceof SubItemSelectable) {
                    SubItemSelectable subItemSelectable = (SubItemSelectable) fragment;
                    Tags.SubItem selectedItem = subItemSelectable.getSelectedSubItem();
                    if (selectedItem != null) {
                        String name = selectedItem.name != null ? selectedItem.name : "";
                        tagMoreView.setText(name);
                    }
                }
            }
        }, 0);
    }

    /**
     * Runs only when the adapter has no pages. It shows a single recommend page of type "2" with
     * the tab strip hidden and swiping off.
     */
    private void loadDefaultCategories() {
        if (categoryAdapter != null && categoryAdapter.getCount() <= 0) {
            AppLog.info("FragmentRecommend", "loadDefaultCategorysData()");
            List<Category> categorys = new ArrayList<Category>();
            Category category = new Category();
            category.s_tag_name = getString(R.string.subtab_name_recommend);
            category.type = "2";
            categorys.add(category);
            categoryAdapter.initCategories(categorys);
            categoryAdapter.notifyDataSetChanged();
            if (categoryAdapter.getCount() > 0) {
                viewPager.setCurrentItem(0);
            }
            tabLayout.setVisibility(View.GONE);
            viewPager.setScrollEnabled(false);
        }
    }

    /**
     * The error code is not used; until data has loaded, any failure falls back to the single
     * default page, and loadDefaultCategories does nothing once pages exist.
     */
    private void onLoadCategorysError(int errCode) {
        try {
            if (!dataLoaded) {
                loadDefaultCategories();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "onLoadCategorysError", e);
        }
    }

    /**
     * Selects the first page whose category uses CheYouQuanFragment; if there is none, the page
     * stays as it is.
     */
    public void selectCheYouQuanTab() {
        if (viewPager != null && categoryAdapter != null && categoryAdapter.getCount() > 0) {
            List<Category> categorys = categoryAdapter.categories;
            for (int i = 0; i < categorys.size(); ++i) {
                Category category = categorys.get(i);
                if (!TextUtils.isEmpty(category.fragment) && category.fragment.equals(CheYouQuanFragment.class.getName())) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private int cheYouQuanTabIndex = -1;

    public void showCheYouQuanRedDot(boolean isShow) {
        AppLog.warn("FragmentRecommend", "showCheYouQuanRedpot isShow = " + isShow);
        try {
            View redpot = getCheYouQuanRedDotView();
            if (isShow) {
                redpot.setVisibility(View.VISIBLE);
            } else {
                redpot.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "showCheYouQuanRedpot", e);
        }
    }

    /**
     * A lookup failure, including a bad tab index, is logged and null is returned.
     * showCheYouQuanRedDot then fails on the null view inside its own try and logs it again.
     */
    private View getCheYouQuanRedDotView() {
        View redpot = null;
        try {
            redpot = tabLayout.getTabAt(cheYouQuanTabIndex).findViewById(R.id.count_textview);
            return redpot;
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "showCheYouQuanRedpot", e);
        }
        return redpot;
    }

    /**
     * Returns the tab's count view, or null if the tab or view cannot be found.
     */
    private View getTagRedDotView(int index) {
        View redpot = null;
        try {
            redpot = tabLayout.getTabAt(index).findViewById(R.id.count_textview);
            return redpot;
        } catch (Throwable e) {
            AppLog.warnWithTrace("FragmentRecommend", "getTagRedpotView", e);
        }
        return redpot;
    }

    /**
     * Case-insensitive match against recommendTypes; a null or empty type is never accepted.
     */
    public boolean isRecommendType(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        for (String recTpye : recommendTypes) {
            if (recTpye.compareToIgnoreCase(type) == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first start is skipped, because onResume and onLazyLoad handle the first load. Later
     * starts run the one-shot refresh.
     */
    @Override
    public void onStart() {
        AppLog.warn("FragmentRecommend", "onStart isFisrtStart = " + firstStart);
        super.onStart();
        if (!firstStart) {
            refreshRecommend();
        }
        firstStart = false;
    }

    /**
     * uiHandler is created before loadCategoryData, so the request can post its result. A stored
     * web action is replayed only if the login broadcast reported success. After that the stored
     * state and the login receiver are always cleared, so a login that does not finish before this
     * resume is forgotten.
     */
    @Override
    public void onResume() {
        paused = false;
        super.onResume();
        uiHandler = new Handler();
        if (!dataLoaded && getUserVisibleHint()) {
            loadCategoryData();
        }

        if (pendingLoginResume && AccountManager.getInstance().isLoggedIn()) {
            switch (pendingAction) {
                case doStartWebViewActivity:
                    openWebViewWithClass(this.pendingUrl, this.pendingTitle, true, true, this.pendingTrafficWarning, pendingActivityClass, this.forceBrowser);
                    break;
                default:
                    break;
            }
        }

        BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
        forceBrowser = false;
        pendingUrl = null;
        pendingTitle = null;
        pendingTrafficWarning = false;
        pendingAction = PendingAction.doNone;
        pendingLoginResume = false;

        mainHandler.postDelayed(delayedRefresh, 1000);
        initCategoriesIfNeeded();
    }

    /**
     * Clearing uiHandler means results that arrive while paused are dropped. If the icons show the
     * unsigned state, the reset runs now instead of after its timer.
     */
    @Override
    public void onPause() {
        paused = true;
        super.onPause();
        uiHandler = null;
        if (!signed) {
            mainHandler.removeCallbacks(signResetRunnable);
            signResetRunnable.run();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Passes the lazy load on to the current page, loads categories until a load succeeds, and
     * runs the one-shot refresh on every visibility after the first.
     */
    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        LazyFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onLazyLoad();
        }

        if (!dataLoaded) {
            loadCategoryData();
        }


        if (!firstRealVisible) {
            AppLog.warn("FragmentRecommend", "1331onRealVisible");
            refreshRecommend();
        }
        firstRealVisible = false;
    }

    /**
     * Hiding the fragment cancels requests in flight and drops any action waiting for login, so
     * nothing is replayed after the user leaves.
     */
    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        LazyFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onUserInvisible();
        }
        for (Call call : pendingCalls) {
            call.cancel();
        }
        pendingCalls.clear();

        BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
        forceBrowser = false;
        pendingUrl = null;
        pendingTitle = null;
        pendingTrafficWarning = false;
        pendingAction = PendingAction.doNone;
        pendingLoginResume = false;
    }

    @Override
    public void onDestroy() {
        AppLog.warn("FragmentRecommend", "onDestroy");
        super.onDestroy();
    }

    /**
     * Clears the same pending state as onUserInvisible, drops both receivers and tells
     * actionListener that its action is cancelled. After super, it releases the view holder and
     * the cached pages, removes the scheduled runnables and clears the icon image requests.
     */
    @Override
    public void onDestroyView() {
        AppLog.warn("FragmentRecommend", "onDestroyView");
        uiHandler = null;
        for (Call call : pendingCalls) {
            call.cancel();
        }
        pendingCalls.clear();
        BroadcastUtils.unregisterReceiver(getContext(), loginReceiver);
        forceBrowser = false;
        pendingUrl = null;
        pendingTitle = null;
        pendingTrafficWarning = false;
        pendingAction = PendingAction.doNone;
        pendingLoginResume = false;
        unregisterConnectivityReceiver();

        if (actionListener != null) {
            actionListener.onCancel();
        }

        super.onDestroyView();
        homePageViewHolder.onDestroy();

        if (categoryAdapter != null) {
            categoryAdapter.clearFragmentCache();
        }

        mainHandler.removeCallbacks(delayedRefresh);
        mainHandler.removeCallbacks(signResetRunnable);
        releaseSignIcons();
    }

    /**
     * Stops Glide loads into either icon if they exist, so an unsigned-state load cannot finish
     * into a view that has been reset or destroyed.
     */
    private void releaseSignIcons() {
        if (signIcon != null) {
            Glide.clear(signIcon);
        }
        if (signIcon2 != null) {
            Glide.clear(signIcon2);
        }
    }

    /**
     * Opens the page-time stat for this screen; onInvisible closes it, so the two calls must stay
     * paired.
     */
    @Override
    public void onVisible() {
        StatAgentHelper.onPageStart(getActivity(), "page_recommend");
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        StatAgentHelper.onPageEnd(getActivity(), "page_recommend");
        super.onInvisible();
    }

    /**
     * Returns null when the adapter has no pages. instantiateItem returns the page at the current
     * position, and the cast assumes every page is a LazyFragment.
     */
    public LazyFragment getCurrentFragment() {
        if (categoryAdapter != null && viewPager != null) {
            if (categoryAdapter.getCount() == 0) {
                return null;
            }
            Fragment fragment = (Fragment) categoryAdapter.instantiateItem(viewPager,
                    viewPager.getCurrentItem());
            return (LazyFragment) fragment;
        }
        return null;
    }

    /**
     * Permission results are also passed to the current page, which may have made the request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LazyFragment frag = getCurrentFragment();
        if (frag != null)
            frag.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Refreshes the current channel once after setNeedRefresh(true). */
    public void refreshRecommend() {
        if (needRefresh) {
            needRefresh = false;
            scrollTopAndRefresh();
        }
    }

    /** Once the feed has loaded, its images were cached, so an empty cache means it was cleared. */
    public boolean isCacheCleared() {
        return dataLoaded;
    }

    /**
     * Always looks at page 0. If that page is not a CommunityFragment, the cast fails inside the
     * try and null is returned.
     */
    public CommunityFragment getRecommendFragment() {
        if (categoryAdapter != null && viewPager != null) {
            try {
                Fragment fragment = (Fragment) categoryAdapter.instantiateItem(viewPager, 0);
                return (CommunityFragment) fragment;
            } catch (Throwable e) {
                // ignore
            }
        }
        return null;
    }

    public void scrollRecommendToTop(boolean smooth) {
        CommunityFragment fragment = getRecommendFragment();
        if (fragment != null) {
            fragment.scrollToTop(smooth);
        }
    }

    public boolean hasRecommendContent() {
        CommunityFragment fragment = getRecommendFragment();
        return fragment != null && fragment.hasContent();
    }

    /**
     * Requires the pager to have at least one attached child view, not just a non-empty adapter.
     */
    public void selectFirstTab() {
        if (viewPager != null && viewPager.getChildCount() > 0) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * doNone is the reset state. doStartWebViewActivity is the only value that onResume replays.
     */
    private enum PendingAction {
        doNone,
        doStartWebViewActivity,
        doClickPublishPhoto,
        doClickPublishVideo,
        ;
    }

    /**
     * A banner without a channel id opens nothing.
     */
    private void openChannel(String channelId, String channelName) {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        Intent intent = new Intent(this.getActivity(), ActivityChannel.class);
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", channelId);
        intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", channelName);
        startActivity(intent);
    }

    /**
     * Opens the detail with open_type 0 and the share id; an empty id opens nothing.
     */
    private void openPhotoDetail(String shareId) {
        if (!TextUtils.isEmpty(shareId)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), PhotoDetailActivity.class);
            intent.putExtra("open_type", 0);
            intent.putExtra("share_id", shareId);
            startActivity(intent);
        }
    }

    private void openProfile(String qid, String avatarUrl, String nickname) {
        if (TextUtils.isEmpty(qid)) {
            return;
        }

        Intent intent = new Intent(this.getActivity(), ActivityNewProfile.class);
        intent.putExtra("ARG_QID", qid);
        intent.putExtra("ARG_AVATAR_URL", avatarUrl);
        intent.putExtra("ARG_NICKNAME", nickname);
        startActivity(intent);
    }

    public void openWebView(String url, String title, boolean needLogin,
                            boolean needWifiCheck, boolean forceBrowser) {
        openWebViewInternal(url, title, needLogin, false, needWifiCheck, false, null, forceBrowser);
    }

    public void openWebViewAutoClose(String url, String title, boolean needLogin,
                                     boolean needWifiCheck, boolean forceBrowser) {
        openWebViewInternal(url, title, needLogin, false, needWifiCheck, true, null, forceBrowser);
    }

    public void openWebViewWithClass(String url, String title, boolean needLogin,
                                     boolean needBindPhone, boolean needWifiCheck, Class activityClass, boolean forceBrowser) {
        openWebViewInternal(url, title, needLogin, needBindPhone, needWifiCheck, false, activityClass, forceBrowser);
    }

    /**
     * Without a network it only shows a toast. With no custom class it opens WebViewActivity and
     * passes needLogin as check_usid. Without login the request is stored and replayed after login
     * through openWebViewWithClass with needLogin and needBindPhone both true. When logged in, an
     * unbound phone shows the bind dialog and stops; otherwise the account credentials are added
     * before starting. Example: a banner that needs login, tapped while logged out, opens the
     * login screen and then the page on the next resume.
     */
    public void openWebViewInternal(String url, String title, final boolean needLogin,
                                    final boolean needBindPhone, final boolean needWifiCheck, boolean autoCloseOpenBrowser, Class activityClass, boolean forceBrowser) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext(), Constants2.hostList)) {
            ToastUtil.showToast(
                    getContext(),
                    getContext().getString(
                            R.string.network_error_message_no_network));
            return;
        }

        FragmentActivity activity = getActivity();
        Intent intent;
        if (activityClass != null) {
            intent = new Intent(activity, activityClass);
        } else {
            intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("check_usid", needLogin);
        }

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        intent.putExtra("AUTO_CLOSE_OPEN_OTHER_BROWSER", autoCloseOpenBrowser);
        intent.putExtra("KEY_FORCE_BROWSER", forceBrowser);

        if (needLogin == false) {
            startIntent(intent, needWifiCheck);
        } else {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager == null || !accountManager.isLoggedIn()) {
                this.forceBrowser = forceBrowser;
                this.pendingUrl = url;
                this.pendingTitle = title;
                this.pendingActivityClass = activityClass;
                this.pendingTrafficWarning = needWifiCheck;
                // With a custom activity class the login is shown without the other chooser; the
                // request-guide mode stays off here.
                startLogin(PendingAction.doStartWebViewActivity, this.pendingActivityClass != null, false);
            } else {
                if (needBindPhone && !accountManager.isMobileBound()) {
                    accountManager.showBindDialog(getActivity(), R.string.bind_mobile_phone_service_title, "");
                    return;
                }
                intent.putExtra("Q", accountManager.getQ());
                intent.putExtra("T", accountManager.getT());
                intent.putExtra("qid", accountManager.getQid());

                startIntent(intent, needWifiCheck);
            }
        }
    }

    /**
     * Off Wi-Fi with the check requested, a confirm dialog starts the page only on its positive
     * button, and the other button has no action. On Wi-Fi or without the check, the page starts
     * at once.
     */
    private void startIntent(final Intent intent, boolean needWifiCheck) {
        if (!NetworkUtils.isWifi(getContext(), Constants2.hostList) && needWifiCheck) {
            DialogUtils.buttonTextDialog(
                    getContext(),
                    R.layout.common_dialog_confirm,
                    R.string.notify_play_traffic,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, null, R.string.continue_play)
                    .show();
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.warn("FragmentRecommend", "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // 2817 matches the request code from openQRMoveCar. Other request codes are handed to the
        // current page.
        if (requestCode == 2817) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful QR result triggers the top-button action 300 ms later on the main
                // handler.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTopButtonClick();
                    }
                }, 300);
            }
        } else {
            LazyFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
