/*
 * Supplies one page fragment per Category for a ViewPager, choosing the fragment from each
 * category's data. Categories that name a fragment class get it by reflection; the rest get a
 * CategoryFragment configured by the type code. Fragments are cached by tagParentCode so
 * categories sharing a code reuse one instance, and a type "2" CategoryFragment is kept as
 * pendingFragment until replaceCategories supplies its tag.
 */
package com.qihoo.dr.community.comment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qihoo.dr.community.ChannelDlgFragment;
import com.qihoo.dr.community.CommunityFragment;
import com.qihoo.dr.community.SubItemSelectable;
import com.qihoo.dr.community.CategoryFragment;
import com.qihoo.dr.community.pojo.JavaBean.Category;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ui.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    public List<Category> categories;
    private Fragment primaryFragment;
    /**
     * Keyed by tagParentCode; getItem never stores empty codes or "onway" here.
     */
    public Map<String, Fragment> fragmentsByTag = new HashMap<String, Fragment>();
    /**
     * The last type "2" CategoryFragment made by getItem; replaceCategories gives it a tag once
     * and then drops it.
     */
    private CategoryFragment pendingFragment;
    private CategoryFragment.CategoryListener tabListener;
    private CustomViewPager viewPager;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
        categories = new ArrayList<Category>();
    }

    public void setViewPager(CustomViewPager pager) {
        viewPager = pager;
    }

    public void replaceCategories(List<Category> items, int position) {
        if (items != null && items.size() >= 0) {
            if (position >= 0 && position < items.size()) {
                Category category = items.get(position);
                // For example replaceCategories(list, 3) sets the pending fragment's tag to item
                // 3's tag_id and tag_name, and no fragment is retagged again until getItem makes a
                // new pending one.
                CategoryFragment fragment = pendingFragment;
                if (fragment != null && category != null) {
                    fragment.setTagInfo(category.tag_id, category.tag_name);
                    pendingFragment = null;
                }
            }
            // The list is replaced wholesale; pages rebuild only after notifyDataSetChanged, when
            // getItemPosition discards them all.
            categories.clear();
            categories.addAll(items);
        }
    }

    public void initCategories(List<Category> items) {
        // Seeds the list only while it is empty; later changes go through replaceCategories.
        if (categories.size() == 0) {
            categories.addAll(items);
        }
    }

    public void setTabListener(CategoryFragment.CategoryListener listener) {
        tabListener = listener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < categories.size()) {
            Category category = categories.get(position);
            Fragment fragment = null;
            // A fragment cached for the same tagParentCode is reused instead of creating a new
            // one.
            if (!TextUtils.isEmpty(category.tagParentCode)) {
                fragment = fragmentsByTag.get(category.tagParentCode);
            }
            if (!TextUtils.isEmpty(category.fragment)) {
                try {
                    if (fragment == null) {
                        // category.fragment must name a Fragment class with a public no-argument
                        // constructor; any failure is caught below and leaves fragment null unless
                        // one was cached.
                        fragment = (Fragment) Class
                                .forName(category.fragment).newInstance();
                    }
                    // Types "5" and "255" pass their tag to a CommunityFragment; a null type
                    // throws here and the catch absorbs it.
                    if ("5".compareToIgnoreCase(category.type) == 0
                            || "255".compareToIgnoreCase(category.type) == 0) {
                        if (fragment instanceof CommunityFragment) {
                            ((CommunityFragment) fragment).setChannelInfo(category.tag_id, category.tag_name);
                        }
                    }
                    if (fragment instanceof ChannelDlgFragment) {
                        ((ChannelDlgFragment) fragment).setTitleBarVisible(category.showTitle);
                    }
                } catch (Throwable t) {
                    AppLog.warnWithTrace("CategoryViewPagerAdapter", "getItem", t);
                }
            } else {
                if (fragment == null) {
                    fragment = new CategoryFragment();
                }
                if (fragment instanceof CategoryFragment) {
                    CategoryFragment cFragment = ((CategoryFragment) fragment);
                    // Type "2" gets the tab listener and becomes pendingFragment, types "1" and
                    // "5" get their tag with the listener cleared, and other types get neither.
                    if ("2".compareToIgnoreCase(category.type) == 0) {
                        cFragment.setTagInfo(category.tag_id, category.tag_name);
                        cFragment.setCategoryListener(tabListener);
                        pendingFragment = cFragment;
                    } else if ("1".compareToIgnoreCase(category.type) == 0 ||
                            "5".compareToIgnoreCase(category.type) == 0) {
                        cFragment.setTagInfo(category.tag_id, category.tag_name);
                        cFragment.setCategoryListener((CategoryFragment.CategoryListener) null);
                    }
                    cFragment.pageName = category.page_id_qdas;
                    cFragment.setCategory(category);
                }
            }

            if (!TextUtils.isEmpty(category.tagParentCode)
                    && !"onway".equals(category.tagParentCode)) {
                // Stored after configuration, so the next getItem for any category with this code
                // returns this same instance, reconfigured.
                fragmentsByTag.put(category.tagParentCode, fragment);
            }

            if (fragment instanceof CommunityFragment) {
                ((CommunityFragment) fragment).setViewPager(viewPager);
            }

            if (fragment instanceof SubItemSelectable) {
                ((SubItemSelectable) fragment).setSelectedSubItem(category.subItem);
            }
            // May be null when reflection failed and nothing was cached; positions outside the
            // list also return null below.
            return fragment;
        }
        return null;
    }

    public CategoryFragment getPendingFragment() {
        return pendingFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        return categories.get(position).s_tag_name;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembers the page the pager currently shows, returned by getPrimaryFragment.
        primaryFragment = (Fragment) object;
    }

    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    public void clearFragmentCache() {
        if (fragmentsByTag != null) {
            fragmentsByTag.clear();
        }
    }

    public Fragment getFragmentByTag(String tag) {
        if (fragmentsByTag != null) {
            return fragmentsByTag.get(tag);
        }
        return null;
    }

    /**
     * 数据变化时重新创建所有页面
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
