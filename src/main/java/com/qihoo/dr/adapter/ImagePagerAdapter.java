/*
 * Feeds a ViewPager from views added up front with addView. instantiateItem loads each page's
 * image from an app asset named by the view's tag and then attaches the view, and destroyItem
 * detaches the same list entry, so the list keeps every page.
 */
package com.qihoo.dr.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.utils.fresco.FrescoImageView;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();


    public void addView(View view) {
         views.add(view);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);

        // Every added view must be a FrescoImageView, or this cast throws ClassCastException.
        FrescoImageView imageView = (FrescoImageView) view;
        if (imageView != null) {
            imageView.setImageURI(Uri.parse("asset:///" + imageView.getTag()));
        }

        container.addView(view);

        return view;
    }
}
