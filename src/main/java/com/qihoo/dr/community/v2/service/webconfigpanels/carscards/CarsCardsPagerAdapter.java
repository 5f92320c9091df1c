/*
 * Supplies ViewPager pages for car cards, mixing real cards with one placeholder EmptyCarCardModel
 * that offers login or adding a car. Login state is read on a background thread at construction
 * and again on each updateItems call, and the placeholder page is rebound when that state changes.
 * Every notifyDataSetChanged recreates all pages, because getItemPosition reports that no page is
 * kept.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CarsCardsPagerAdapter extends PagerAdapter {
    /**
     * Page order. When the placeholder is present, it is always the first item.
     */
    private List<CarCardModel> items = new ArrayList<>();
    /**
     * Holders of the real-card pages currently instantiated; destroyItem removes them again.
     */
    private List<CarsCardsItemViewHolder> holders = new ArrayList<>();
    /**
     * Holder of the most recently created placeholder page, or null before one exists.
     */
    private EmptyCarsCardsItemViewHolder emptyHolder;
    private EmptyCarCardModel emptyModel = new EmptyCarCardModel();

    public CarsCardsPagerAdapter() {
        //check login state off the main thread, then refresh on it
        new Thread(new Runnable() {
            @Override
            public void run() {
                emptyModel.setNeedLogin(!AccountManager.getInstance().isLoggedIn());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != emptyHolder) {
                            emptyHolder.bind(emptyModel);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
        // The placeholder makes the count 1 before any cars arrive.
        items.add(emptyModel);
    }

    public void updateItems(List<CarCardModel> showList) {
        items.clear();
        // True only when the stored flag differs from the current state, for example when
        // needLogin is false but the user is now logged out.
        boolean needUpdate = emptyModel.isNeedLogin() != !AccountManager.getInstance().isLoggedIn();
        emptyModel.setNeedLogin(!AccountManager.getInstance().isLoggedIn());
        if (emptyHolder != null && needUpdate) {
            //update
            emptyHolder.bind(emptyModel);
        }
        Logger2.logError2("showList size:" + showList.size());
        // The placeholder is kept only for 0 or 1 cars. A one-car list gives [placeholder, car]
        // with a count of 2, and two cars give [car, car].
        if (showList.size() < 2) {
            items.add(emptyModel);
        }
        items.addAll(showList);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View layout;
        // Picks the layout and holder by model type. Each call adds the page to the container and
        // tags it with its holder.
        if (items.get(position) instanceof EmptyCarCardModel) {
            layout = (ViewGroup) inflater.inflate(AppResources.CommunityLayoutRes.v2_car_service_cars_cards_empty_flow_item_layout, container, false);
            container.addView(layout);
            emptyHolder = new EmptyCarsCardsItemViewHolder(layout);
            emptyHolder.bind((EmptyCarCardModel) items.get(position));
            layout.setTag(emptyHolder);
        } else {
            layout = (ViewGroup) inflater.inflate(AppResources.CommunityLayoutRes.v2_car_service_cars_cards_flow_item_layout, container, false);
            container.addView(layout);
            CarsCardsItemViewHolder holder = new CarsCardsItemViewHolder(layout, position);
            holder.bind(items.get(position));
            holders.add(holder);
            layout.setTag(holder);
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (((View) object).getTag() != null) {
            // The tag is the page's holder. Removing the placeholder holder leaves the list
            // unchanged, since it was never added.
            holders.remove(((View) object).getTag());
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the layout view itself.
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed and rebuilt on each notifyDataSetChanged, so new items and login
        // state always show.
        return PagerAdapter.POSITION_NONE;
    }

}
