/*
 * Pages through shared photo posts in a view pager, one PhotoDetailFragment per ShareItem, and
 * routes title-bar, overlay and back actions to the fragment on screen. parseIntent fills
 * shareItems and currentIndex before initViewPager builds the adapter. The list comes from the
 * static sharedItems when ARG_PARAM_FROM_SHARE_LIST is set, or else from a single item built from
 * share_id; sharedItems is cleared in onDestroy. Every fragment call goes through currentFragment,
 * which can return null, so each delegate checks for null. On finish, the page the user ended on
 * is returned as RESULT_INDEX when it differs from the starting page.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.drive.FinishOnBroadcastActivity;
import com.qihoo.drive.UserGuidePopup;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share2.QQSharer;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends FinishOnBroadcastActivity implements View.OnClickListener {
    private static final String LOG_TAG = "PhotoDetailActivity";

    /**
     * Static hand-off list, read by parseIntent only when ARG_PARAM_FROM_SHARE_LIST is true and
     * set to null in onDestroy.
     */
    public static ArrayList<ShareItem> sharedItems;
    private CustomViewPager viewPager;
    private PhotoDetailPagerAdapter pagerAdapter;
    private List<ShareItem> shareItems;
    private String shareId;
    /**
     * The page index the pager opened on; finish compares the current page against it to decide
     * whether to return RESULT_INDEX.
     */
    private int currentIndex;
    private View titleBarOverlay;
    private View shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail_viewpager);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        // parseIntent must run first, because the adapter's getCount and the setCurrentItem call
        // in initViewPager read shareItems and currentIndex.
        parseIntent(getIntent());
        initViewPager();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guide is only useful when there are pages to swipe through, so null or single-item
        // lists skip it.
        if (shareItems != null && shareItems.size() > 1) {
            showUserGuideIfNeed();
        }
    }

    // Shows the swipe guide the first time only.
    private void showUserGuideIfNeed() {
        try {
            if (!SettingCommon.getConfigBoolean(this, "HAS_SHOW_PHOTO_DETAIL_ACTIVITY_USER_GUIDE", false)) {
                UserGuidePopup popup = new UserGuidePopup(this);
                popup.showGuide(getWindow().getDecorView(), R.drawable.user_guide_silde_rl);
                // The flag is written only after showGuide returns, so if showing throws, the
                // guide is tried again on a later visit.
                SettingCommon.setConfigBoolean(this, "HAS_SHOW_PHOTO_DETAIL_ACTIVITY_USER_GUIDE", true);

            }
        } catch (Throwable throwable) {
            AppLog.warnWithTrace(LOG_TAG, "showUserGuideIfNeed", throwable);
        }
    }

    private void initViewPager() {
        initViews();

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PhotoDetailPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive, so neighbouring fragments survive
        // a single swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentIndex);
        titleBarOverlay = findViewById(R.id.layout_title_bar_overlay);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                AppLog.warn(LOG_TAG, "onPageSelected position = " + position);
                StatAgentHelper.onEvent(PhotoDetailActivity.this, "home_information_detail_slide");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static list so this activity no longer refers to it; a later start that sets
        // no new list falls back to share_id.
        sharedItems = null;
    }

    private void parseIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        shareId = intent.getStringExtra("share_id");
        boolean arg_param_from_share_list = intent.getBooleanExtra("ARG_PARAM_FROM_SHARE_LIST", false);
        // Example: if the flag is false and share_id is "42", the result is a one-item list with
        // id 42. If the flag is false and there is no share_id, shareItems stays null, getCount
        // returns 0 and the pager is empty.
        shareItems = null;
        if (arg_param_from_share_list) {
            shareItems = sharedItems;
        }
        currentIndex = intent.getIntExtra("ARG_PARAM_CURRENT_INDEX", 0);

        if ((shareItems == null || shareItems.size() <= 0) && !TextUtils.isEmpty(shareId)) {
            ShareItem item = new ShareItem();
            item.id = shareId;
            // When shareItems is the empty sharedItems list itself, the new item is added to that
            // static list.
            if (shareItems == null) {
                shareItems = new ArrayList<ShareItem>();
            }
            shareItems.add(item);
        }
    }

    private void initViews() {
        shareButton = findViewById(R.id.btnShare);

        shareButton.setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.button_back) {
            hideKeyboard();
            exitPage();
        } else if (i == R.id.btnShare) {
            onClickShare(v);
        } else if (i == R.id.layout_title_bar_overlay
                || i == R.id.layout_overlay) {
            // Tapping an overlay resets the reply state, leaves comment editing, then runs
            // hideKeyboard, all on the current page only.
            resetReplyState();
            setCommentEditing(false);
            hideKeyboard();
        }
    }

    private void setCommentEditing(boolean editing) {
        PhotoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.setCommentEditing(editing);
        }
    }

    public void resetReplyState() {
        PhotoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.resetReplyState();
        }
    }

    public void onClickShare(View view) {
        PhotoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onShareClicked(view);
        }
    }

    private void releaseVideo() {
        PhotoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.releaseVideo();
        }
    }

    private void hideKeyboard() {
        PhotoDetailFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.hideKeyboard();
        }
    }

    private void exitPage() {
        // The current fragment releases its video before the activity finishes.
        releaseVideo();
        finish();
    }

    @Override
    public void finish() {
        // Example: opened at index 3 and left on page 5 gives RESULT_OK with RESULT_INDEX 5. Left
        // on page 3, no result is set, so the caller gets the default RESULT_CANCELED.
        if ((viewPager != null) && (viewPager.getCurrentItem() != currentIndex)) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_INDEX", viewPager.getCurrentItem());
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QQSharer.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.warn(LOG_TAG, "onKeyDown=" + keyCode + " event=" + event);
        // The back key goes through exitPage, so the fragment's releaseVideo runs before finish.
        // Returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // An exception while restoring saved state is logged and swallowed, so the activity
        // continues with the state it built in onCreate.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            AppLog.error(LOG_TAG, "onRestoreInstanceState");
        }
    }

    private PhotoDetailFragment currentFragment() {
        if (pagerAdapter != null && viewPager != null) {
            try {
                // FragmentPagerAdapter.instantiateItem returns the fragment already added for this
                // position when one exists, so this normally yields the visible page's fragment.
                // It also re-applies the item id, overlay and pager through the override below.
                // Out-of-range positions give null.
                return (PhotoDetailFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            } catch (Throwable throwable) {
                AppLog.warnWithTrace(LOG_TAG, "getCurrentFragment", throwable);
            }
        }
        return null;
    }

    public class PhotoDetailPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public PhotoDetailPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        @Override
        public int getCount() {
            // Zero when the list is null or empty, otherwise one page per item.
            if (shareItems != null && shareItems.size() > 0) {
                return shareItems.size();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created bare. Their item data is attached in instantiateItem on every
            // call, including when the adapter reuses an existing fragment.
            return new PhotoDetailFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppLog.warn(LOG_TAG, "instantiateItem position = " + position);
            // Guards against an empty list or a stale index; currentFragment and its callers treat
            // null as no fragment.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            Object object = super.instantiateItem(container, position);
            ShareItem shareItem = shareItems.get(position);
            if (shareItem != null && object instanceof PhotoDetailFragment) {
                PhotoDetailFragment fragment = (PhotoDetailFragment) object;
                // Only the item id is passed; the other two arguments are empty strings.
                fragment.setExtraData(shareItem.id, "", "");
                fragment.setTitleBarOverlay(titleBarOverlay);
                fragment.setViewPager(viewPager);
            }
            return object;
        }


    }


}
