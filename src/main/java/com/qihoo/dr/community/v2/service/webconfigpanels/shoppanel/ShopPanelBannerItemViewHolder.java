/*
 * Supplies one page of the shop banner carousel: the banner calls createView() to inflate the page
 * and bind its image view, then updateView() with an item to load its icon and attach a click
 * handler. A tap reports the banner's unique id and opens its H5 URL.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.convenientbanner.holder.ViewHolder;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class ShopPanelBannerItemViewHolder implements ViewHolder<ShopBannerItem>{
    @BindView(AppResources.ViewIds.img_view)
    SimpleDraweeView mImageView;

    ViewGroup parent;
    /**
     * ShopPanelViewHolder passes the banner itself; it is used only to give the inflated page its
     * layout parameters.
     */
    public ShopPanelBannerItemViewHolder(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public View createView(Context context) {
        // Inflated with attachToRoot false; the returned view is not attached here.
        View rootView = LayoutInflater.from(context).inflate(
                AppResources.CommunityLayoutRes.v2_car_service_shop_panel_banner_item_layout,
                parent,
                false);

        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void updateView(Context context, final int position, final ShopBannerItem item) {
        // With no icon URI nothing is changed, so a reused page keeps any earlier image and click
        // handler.
        if (item.getIconUri() != null) {
            mImageView.setImageURI(item.getIconUri());

            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatAgentHelper.onEventWithParam(
                            v.getContext(),
                            "service_choose",
                            "ID",
                            item.getUniqueId()
                    );

                    // Opens with the item's title, its login flag and the force-browser choice
                    // from its link open and deal types.
                    UrlOpener.InstanceHolder.instance.open(
                            v.getContext(),
                            item.getH5Url(), item.getTitle(),
                            item.isNeedLogin(), false,
                            ServiceUtils.isForceBrowser(item.getLinkOpenType(), item.getLinkDealType())
                    );
                }
            });
        }
    }
}
