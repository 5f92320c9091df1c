/*
 * Shows a two-tab pager of front and rear camera video pages, normal or emergency as chosen by
 * setVideoType. It forwards the VideoPanelFragment selection and editing calls to whichever page
 * is current. onCreateView inflates the layout, and setupTabs builds the adapter, the tabs and
 * their listeners. The selected page index is stored on DrApplication and restored when the tabs
 * are rebuilt. Most delegates look up the current page through the adapter and return a neutral
 * value when that page is not an OnlineVideoFragment.
 */
package com.qihoo.drive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.adapter.VideoOnlinePagerAdapter;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.CustomViewPager;
import com.qihoo.dr.utils.ui.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FrontRearTabFragment extends VideoPanelFragment {
    private SlidingTabLayout tabLayout;
    private CustomViewPager viewPager;
    private VideoOnlinePagerAdapter pagerAdapter;
    private View rootView;
    /**
     * A value of 2 picks the emergency pages and any other value picks the normal ones. It is read
     * only in setupTabs, so it must be set before onCreateView.
     */
    private int videoType = 1;

    public FrontRearTabFragment() {
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /**
     * Returns null until onCreateView has inflated rootView.
     */
    private View findViewById(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(R.layout.fragment_tab_common, container, false);
        // tabLayout and viewPager are used without null checks, so the layout must contain both
        // ids.
        this.tabLayout = (SlidingTabLayout) this.findViewById(R.id.tabs);
        this.tabLayout.setAutoAdjust(true);
        this.viewPager = (CustomViewPager) this.findViewById(R.id.id_tab_fragment_container);
        this.setupTabs();
        return this.rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving at this fragment are passed on to the current page when it is a video
        // page.
        Fragment fragment = this.getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * There are always two pages with front first, so front is index 0 and rear is index 1.
     */
    public List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> getVideoTypes() {
        List<VideoOnlinePagerAdapter.PageFragmentFactory.PageType> pages = new ArrayList();
        if (videoType == 2) {
            pages.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_emergency_video);
            pages.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_emergency_video);
        } else {
            pages.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.front_normal_video);
            pages.add(VideoOnlinePagerAdapter.PageFragmentFactory.PageType.rear_normal_video);
        }
        return pages;
    }

    private void setupTabs() {
        FragmentManager fm = this.getChildFragmentManager();
        if (fm == null) {
            return;
        }
        // Page fragments live in the child FragmentManager, nested under this fragment.
        this.pagerAdapter = new VideoOnlinePagerAdapter(this.getContext(), fm, this.callback, this.getVideoTypes());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setTabViewIds(R.layout.tab_layout_item, R.id.textView_Name);
        this.tabLayout.setSelectedIndicatorColors();
        this.tabLayout.setSelectedIndicatorColors(this.getResources().getColor(R.color.tab_selected_indicator_color));
        this.tabLayout.setViewPager(this.viewPager);
        this.tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                AppLog.warn("FragmentFrontRearTabVideo", "onPageSelected position = " + position);
                // The chosen index is saved on the application object, so a rebuilt tab view
                // reopens the same page.
                DrApplication.getInstance().setPageIndex(position);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        this.tabLayout.setITabOnClickListener(new SlidingTabLayout.ITabOnClickListener() {
            public void onTabClick(View v, int position) {
                AppLog.warn("FragmentFrontRearTabVideo", "setITabOnClickListener onClick position = " + position + " mViewPager.getCurrentItem() = " + FrontRearTabFragment.this.viewPager.getCurrentItem());
                // Only a tap on the tab that is already current acts here, and it refreshes that
                // page.
                if (position != FrontRearTabFragment.this.viewPager.getCurrentItem()) {
                    return;
                }
                // The cast assumes that every page the adapter builds is an OnlineVideoFragment.
                OnlineVideoFragment fragment = (OnlineVideoFragment) FrontRearTabFragment.this.pagerAdapter.instantiateItem(FrontRearTabFragment.this.viewPager, position);
                fragment.startRefresh();
            }
        });
        // The tab strip is shown only with two or more pages, and getVideoTypes always supplies
        // two.
        if (this.pagerAdapter.getCount() > 1) {
            View layoutTab = this.findViewById(R.id.layout_tab);
            if (layoutTab != null) {
                layoutTab.setVisibility(View.VISIBLE);
            }
        }

        try {
            // The saved index is shared app-wide. Any exception while restoring it is logged
            // instead of stopping view creation.
            int pageIndex = DrApplication.getInstance().getPageIndex();
            this.viewPager.setCurrentItem(pageIndex);
        } catch (Throwable tr) {
            AppLog.warnWithTrace("FragmentFrontRearTabVideo", "initViewPage setCurrentItem", tr);
        }

    }

    /**
     * This is the index of the visible page: 0 is the front video and 1 is the rear.
     */
    public int getCurrentPosition() {
        return this.viewPager.getCurrentItem();
    }

    /**
     * Looks up the page through the adapter rather than the FragmentManager. The result may be any
     * Fragment, so callers check its type.
     */
    public final Fragment getFragmentAt(int position) {
        return (Fragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
    }

    /**
     * Null when the current page is not an OnlineVideoFragment, so every caller checks before
     * delegating.
     */
    public OnlineVideoFragment getCurrentFragment() {
        Fragment fragment = this.getFragmentAt(this.getCurrentPosition());
        return fragment instanceof OnlineVideoFragment ? (OnlineVideoFragment) fragment : null;
    }

    @Override
    public boolean isEditing() {
        Fragment curFragment = this.getFragmentAt(this.getCurrentPosition());
        // False when the current page is missing or is not an OnlineVideoFragment.
        return curFragment == null ? false : (curFragment instanceof OnlineVideoFragment ? ((OnlineVideoFragment) curFragment).isEditing() : false);
    }

    @Override
    public boolean isAllSelected() {
        Fragment curFragment = this.getFragmentAt(this.getCurrentPosition());
        return curFragment == null ? false : (curFragment instanceof OnlineVideoFragment ? ((OnlineVideoFragment) curFragment).isAllSelected() : false);
    }

    @Override
    public int getSelectedCount() {
        // The count is 0 when the current page is not a video page.
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        return videoFragment == null ? 0 : videoFragment.getSelectedCount();
    }

    @Override
    public int getTotalCount() {
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        return videoFragment == null ? 0 : videoFragment.getTotalCount();
    }

    @Override
    public void selectAll() {
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        if (videoFragment == null) {
            return;
        }
        videoFragment.selectAll();
    }

    @Override
    public void deselectAll() {
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        if (videoFragment == null) {
            return;
        }
        videoFragment.deselectAll();
    }

    @Override
    public boolean isSelectDisabled() {
        Fragment curFragment = this.getFragmentAt(this.getCurrentPosition());
        // A non-video page counts as select-disabled, but a null page does not.
        return curFragment == null ? false : (curFragment instanceof OnlineVideoFragment ? ((OnlineVideoFragment) curFragment).isSelectDisabled() : true);
    }

    private void setTabDisabled(boolean disable) {
        // A missing layout_tab_disable view leaves the tabs unchanged.
        View view = this.findViewById(R.id.layout_tab_disable);
        if (view != null) {
            view.setVisibility(disable ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void saveSelected() {
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        if (videoFragment == null) {
            return;
        }
        videoFragment.saveSelected();
    }

    @Override
    public void deleteSelected() {
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        if (videoFragment == null) {
            return;
        }
        videoFragment.deleteSelected();
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Edit mode is applied to the current page first. Then swiping between pages is turned off
        // and layout_tab_disable is shown; leaving edit mode reverses both.
        OnlineVideoFragment videoFragment = this.getCurrentFragment();
        if (videoFragment != null) {
            videoFragment.setEditMode(editMode);
        }
        this.viewPager.setScrollEnabled(!editMode);
        this.setTabDisabled(editMode);
    }

}
