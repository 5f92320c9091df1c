/*
 * Shows the cherry account history in two swipeable tabs, totals and gifts, using a
 * FragmentPagerAdapter and a SlidingTabLayout strip. onCreate builds the pager through initViews,
 * then opens the tab given by the ARG_TAB_INDEX extra, which defaults to 0; ActivityMyCherry
 * passes 1 to open the gift tab. Analytics page tracking starts in onResume and ends in onPause.
 */
package com.qihoo.drive;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.SlidingTabLayout;

public class ActivityMyCherryAccountDetail extends FinishOnBroadcastActivity {

    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cherry_account_detail);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        TextView textViewTitle = (TextView) findViewById(R.id.textTitle);
        textViewTitle.setText(R.string.my_cherry_account_detail_title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();

        // ViewPager clamps an index outside 0..1 to a valid page. If initViewPager returned
        // without setting an adapter, there is no page to select.
        int tabIndex = getIntent().getIntExtra("ARG_TAB_INDEX", 0);
        viewPager.setCurrentItem(tabIndex);
    }

    /**
     * Errors while restoring saved state are logged and swallowed. The activity then opens without
     * its saved pager and fragment state instead of crashing.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            AppLog.error("ActivityMyCherryAccountDetail", "onRestoreInstanceState");
        }
    }

    /**
     * Finds the tab layout and pager, then calls initViewPager to attach the adapter.
     */
    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setAutoAdjust(true);
        viewPager = (CustomViewPager) findViewById(R.id.id_tab_fragment_container);
        initViewPager();
    }

    /**
     * Builds the pager adapter and links it to the tab strip. If there is no FragmentManager, the
     * pager is left without an adapter.
     */
    private void initViewPager() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        // The context is kept by the adapter only to load the tab titles.
        AccountDetailPagerAdapter adapter = new AccountDetailPagerAdapter(this, fm);
        viewPager.setAdapter(adapter);
        tabLayout.setTabViewIds(R.layout.tab_layout_item, R.id.textView_Name);
        tabLayout.setSelectedIndicatorColors();
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_indicator_color));
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves two fixed pages: position 0 is TotalDetailFragment and position 1 is
     * GiftDetailFragment, each with a matching title. FragmentPagerAdapter keeps the fragments it
     * creates in the FragmentManager, so getItem runs only when a page is first needed.
     */
    public class AccountDetailPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public AccountDetailPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }


        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TotalDetailFragment();
                case 1:
                    return new GiftDetailFragment();
            }
            // Not reached, because getCount limits positions to 0 and 1.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getString(R.string.cherry_account_detail_total_title);
                case 1:
                    return context.getString(R.string.cherry_account_detail_gift_title);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle.
            return 2;
        }
    }

    @Override
    protected void onResume() {
        // Analytics page start and end are paired between onResume and onPause.
        super.onResume();
        StatAgentHelper.onResume(this);
        StatAgentHelper.onPageStart(this, "page_cherryActivityMyCherryAccountDetail");
    }

    @Override
    protected void onPause() {
        StatAgentHelper.onPageEnd(this, "page_cherryActivityMyCherryAccountDetail");
        StatAgentHelper.onPause(this);
        super.onPause();
    }
}
