/*
 * Supplies a FragmentPagerAdapter with one page for each entry of a caller-given list of PageType
 * values, in list order. getItem first asks the application object for a fragment already cached
 * under that page type. Only when none is cached does it build one through PageFragmentFactory and
 * store it back. Each time it returns a fragment it also hands that fragment the listener.
 * getPageTitle maps the same page type to a title string through the factory, so a page's content
 * and its title always come from the same list entry.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.FrontRearTabFragment;
import com.qihoo.drive.OnlineVideoFragment;
import com.qihoo.drive.PhotoPageFragment;
import com.qihoo.drive.R;
import com.qihoo.drive.VideoPanelFragment;
import com.qihoo.dr.utils.AppLog;

import java.util.List;

public class VideoOnlinePagerAdapter extends FragmentPagerAdapter {

    /**
     * Static mapping from a PageType to the fragment that shows it and to that page's title
     * string.
     */
    public static class PageFragmentFactory {

        public enum PageType {
            front_normal_video,
            front_emergency_video,
            front_bt_video,
            rear_normal_video,
            rear_emergency_video,
            front_timelapse_video,
            rear_timelapse_video,
            front_rear_tab_normal_video,
            front_rear_tab_emergency_video,
            photo
        }

        /**
         * The seven OnlineVideoFragment page types get video types 1 to 7 in declaration order.
         * The two front_rear_tab types reuse 1 and 2, but on a FrontRearTabFragment. The photo
         * page gets a PhotoPageFragment, which takes no video type.
         */
        public static VideoPanelFragment createFragment(PageType type) {
            VideoPanelFragment fragment=null;
            switch(type) {
                case front_normal_video:
                    OnlineVideoFragment videoFragment=new OnlineVideoFragment();
                    videoFragment.setVideoType(1);
                    fragment = videoFragment;
                    break;
                case front_emergency_video:
                    OnlineVideoFragment videoFragment2=new OnlineVideoFragment();
                    videoFragment2.setVideoType(2);
                    fragment = videoFragment2;
                    break;
                case front_bt_video:
                    OnlineVideoFragment videoFragment3=new OnlineVideoFragment();
                    videoFragment3.setVideoType(3);
                    fragment = videoFragment3;
                    break;
                case rear_normal_video:
                    OnlineVideoFragment videoFragment4=new OnlineVideoFragment();
                    videoFragment4.setVideoType(4);
                    fragment = videoFragment4;
                    break;
                case rear_emergency_video:
                    OnlineVideoFragment videoFragme5=new OnlineVideoFragment();
                    videoFragme5.setVideoType(5);
                    fragment = videoFragme5;
                    break;
                case front_timelapse_video:
                    OnlineVideoFragment videoFragment6=new OnlineVideoFragment();
                    videoFragment6.setVideoType(6);
                    fragment = videoFragment6;
                    break;
                case rear_timelapse_video:
                    OnlineVideoFragment videoFragment7=new OnlineVideoFragment();
                    videoFragment7.setVideoType(7);
                    fragment = videoFragment7;
                    break;
                case front_rear_tab_normal_video:
                    FrontRearTabFragment frontRearTabFragment=new FrontRearTabFragment();
                    frontRearTabFragment.setVideoType(1);
                    fragment = frontRearTabFragment;
                    break;
                case front_rear_tab_emergency_video:
                    FrontRearTabFragment frontRearTabFragment2=new FrontRearTabFragment();
                    frontRearTabFragment2.setVideoType(2);
                    fragment = frontRearTabFragment2;
                    break;

                case photo:
                    PhotoPageFragment photoPageFragment=new PhotoPageFragment();
                    fragment = photoPageFragment;
            }
            return fragment;
        }

        /**
         * The front_rear_tab page types share their titles with front_normal_video and
         * front_emergency_video, so two pages can carry the same label.
         */
        public static CharSequence getTitle(Context context, PageType type) {
            CharSequence title = null;
            switch(type) {
                case front_normal_video:
                    title = context.getString(R.string.loop_movie);
                    break;
                case front_emergency_video:
                    title = context.getString(R.string.emergency_movie);
                    break;
                case front_bt_video:
                    title = context.getString(R.string.bt_movie);
                    break;
                case rear_normal_video:
                    title = context.getString(R.string.rear_movie);
                    break;
                case rear_emergency_video:
                    title = context.getString(R.string.hurg_movie);
                    break;
                case front_timelapse_video:
                    title = context.getString(R.string.timelapse_movie);
                    break;
                case rear_timelapse_video:
                    title = context.getString(R.string.timelapse_movie_rear);
                    break;
                case front_rear_tab_normal_video:
                    title = context.getString(R.string.loop_movie);
                    break;
                case front_rear_tab_emergency_video:
                    title = context.getString(R.string.emergency_movie);
                    break;
                case photo:
                    title = context.getString(R.string.bluetooth_photo_title);
                    break;
            }
            return title;
        }
    }

    /**
     * Kept by reference, so getCount and getItem read its current size and contents on every call.
     */
    private List<PageFragmentFactory.PageType> pageTypes;
    private Context context;
    private OnlineVideoFragment.OnVideoActionListener listener;
    /**
     * The listener is not sent to any fragment here; getItem attaches it when a page is requested.
     */
    public VideoOnlinePagerAdapter(Context context,FragmentManager fragmentManager,
                                   OnlineVideoFragment.OnVideoActionListener listener, List<PageFragmentFactory.PageType> normalPageTypes) {
        super(fragmentManager);
        this.context=context;
        this.listener=listener;
        this.pageTypes = normalPageTypes;
    }

    /**
     * Only adds a log line after the base adapter's own handling of the page being removed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        AppLog.warn("VideoOnlinePagerAdapter", "destroyItem position = " + position);
    }

    @Override
    public int getCount() {
        // A null list gives a pager with no pages instead of an exception.
        return pageTypes == null ? 0 : pageTypes.size();
    }

    @Override
    public Fragment getItem(int position) {
        AppLog.warn("VideoOnlinePagerAdapter", "getItem position = " + position +" mNeedShowType = "+ pageTypes);
        // An empty list or an out-of-range position returns null instead of throwing.
        if (null == pageTypes || pageTypes.size() <= 0 || position < 0 || position >= pageTypes.size()) {
            return null;
        }

        PageFragmentFactory.PageType pageType = pageTypes.get(position);
        // The cache lives on the application singleton and is keyed by page type. So the same
        // fragment instance comes back for a type even across separate adapter instances, and a
        // fragment is created only on the first request for its type.
        VideoPanelFragment fragment = DrApplication.getInstance().getConnection(pageType);
        if(null==fragment){
            fragment = PageFragmentFactory.createFragment(pageType);
            DrApplication.getInstance().putConnection(pageType, fragment);
        }
        // Set on every request, so a fragment taken from the cache points at this adapter's
        // listener rather than at one from an earlier adapter.
        fragment.setCallback(listener);
        return fragment;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        AppLog.warn("VideoOnlinePagerAdapter", "getItem position = " + position +" mNeedShowType = "+ pageTypes);
        // Uses the same bounds rule as getItem, so a position with no page has a null title.
        if (null == pageTypes || pageTypes.size() <= 0 || position < 0 || position >= pageTypes.size()) {
            return null;
        }

        PageFragmentFactory.PageType pageType = pageTypes.get(position);
        return PageFragmentFactory.getTitle(context, pageType);
    }
}
