/*
 * Renders the shop panel from a ShopPanelData: a three-column grid of cells built by
 * ShopPanelItemViewHolder and a banner carousel whose pages come from
 * ShopPanelBannerItemViewHolder. bind() can be called again with new data; it clears the grid
 * first and sets the banner's paging, indicators and auto-turn from the banner count. hide(),
 * hideGrid() and hideBanner() only change visibility.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.convenientbanner.ConvenientBanner;
import com.qihoo.dr.community.convenientbanner.holder.HolderCreator;
import com.qihoo.dr.community.convenientbanner.indicator.OnIndexChangedListener;

import java.util.List;

public class ShopPanelViewHolder {
    @BindView(AppResources.ViewIds.grid)
    GridLayout mGridLayout;
    @BindView(AppResources.ViewIds.shop_banner)
    ConvenientBanner mShopBanner;

    private View rootView;

    public ShopPanelViewHolder(View rootView) {
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);
        // Three columns match toGridItems, which drops the right border on every third cell.
        mGridLayout.setColumnCount(3);
    }

    private ShopPanelData panelData;
    public void bind(ShopPanelData panelData) {
        this.panelData = panelData;
        // Clearing first keeps a rebind from appending a second set of cells.
        mGridLayout.removeAllViews();
        final List<ShopGridItem> items = panelData.getCells();

        // The root is made visible when there are cells or banners, but bind() never hides it;
        // with both lists empty it keeps its earlier visibility until hide() is called.
        if (items != null && items.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            mGridLayout.setVisibility(View.VISIBLE);
            // Rows are set to one more than the cell count, so six cells give seven rows.
            mGridLayout.setRowCount(items.size() - 0 + 1);
            addGridCells(items);
        } else {
            mGridLayout.setRowCount(0);
            mGridLayout.setVisibility(View.GONE);
        }

        if (panelData.getBanners().size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            mShopBanner.setVisibility(View.VISIBLE);
            mShopBanner.setPages(new HolderCreator() {
                @Override
                public Object createHolder() {
                    return createBannerHolder();
                }

                public ShopPanelBannerItemViewHolder createBannerHolder() {
                    return new ShopPanelBannerItemViewHolder(mShopBanner);
                }
            }, panelData.getBanners())
                    .setOnItemClickListener(new OnIndexChangedListener() {
                        @Override
                        public void onIndexChanged(int index) {
                        }
                    })
            ;

            // With two or more banners the user can swipe, indicators are centred and pages turn
            // every 3000 ms; a single banner cannot be swiped, shows no indicators and stops
            // turning.
            if (panelData.getBanners().size() > 1) {
                mShopBanner.setManualPageable(true);
                mShopBanner.setPageIndicator(new int[]{AppResources.Drawable2.ic_page_indicator, AppResources.Drawable2.ic_page_indicator_focused})
                           .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setPointViewVisible(true).startTurning(3000);
            } else {
                mShopBanner.setManualPageable(false);
                mShopBanner.setPointViewVisible(false).stopTurning();
            }
        } else {
            mShopBanner.setVisibility(View.GONE);
        }
    }

    public void addGridCells(final List<ShopGridItem> items) {
        for (ShopGridItem item : items) {

            // An undefined position with weight 1 on both axes lets cells fill the three columns
            // in list order and share the space evenly.
            GridLayout.LayoutParams spec = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f)
                    );

            ShopPanelItemViewHolder shopPanelItem = new ShopPanelItemViewHolder(
                    LayoutInflater.from(rootView.getContext()).inflate(
                            AppResources.CommunityLayoutRes.v2_car_service_shop_panel_cell_layout,
                            mGridLayout,
                            false)
            );
            shopPanelItem.bind(item);
            // The cell was inflated with attachToRoot false, so these params replace the layout's
            // own before the view is added.
            shopPanelItem.getRootView().setLayoutParams(spec);
            mGridLayout.addView(shopPanelItem.getRootView());
        }
    }

    public void hideBanner() {
        mShopBanner.setVisibility(View.GONE);
    }

    public void hideGrid() {
        mGridLayout.setVisibility(View.GONE);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
