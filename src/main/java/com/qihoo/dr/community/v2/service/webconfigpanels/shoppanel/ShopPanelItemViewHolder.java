/*
 * Binds one shop grid cell: the constructor binds the cell's child views, and bind() fills title
 * and description, loads the icon through Fresco, shows or hides the right border from the item's
 * flag and sets a click handler that opens the item's H5 URL. ShopPanelViewHolder creates one
 * holder per cell and adds getRootView() to its grid.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.shoppanel;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.community.v2.web.UrlOpener;

public class ShopPanelItemViewHolder  {
    @BindView(AppResources.ViewIds.cell_title)
    TextView titleTextView;
    @BindView(AppResources.ViewIds.cell_description)
    TextView descriptionTextView;
    @BindView(AppResources.ViewIds.cell_image)
    SimpleDraweeView iconImageView;
    @BindView(AppResources.ViewIds.right_border)
    View righBorder;

    @BindView(AppResources.ViewIds.new_red_tag)
    View newTag; // R.id.new_red_tag
    @BindView(AppResources.ViewIds.new_red_point)
    View newRedPoint; // R.id.new_red_point

    private View rootView;

    public ShopPanelItemViewHolder(View rootView) {
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);
    }

    public void bind(final ShopGridItem item) {
        titleTextView.setText(item.getTitle());
        descriptionTextView.setText(item.getDescription());
        // Requests the small image type and hands over the current controller as the old one, so
        // Fresco can reuse it when the cell is rebound.
        iconImageView.setController(
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(ImageRequestBuilder
                                .newBuilderWithSource(item.getIconUri())
                                .setImageType(ImageRequest.ImageType.SMALL)
                                .build()
                        )
                        .setOldController(iconImageView.getController())
                        .build()
        );

        // GONE rather than INVISIBLE, so a cell that ends a row takes no space for the border.
        if (item.isRightBorderVisible()) {
            righBorder.setVisibility(View.VISIBLE);
        } else {
            righBorder.setVisibility(View.GONE);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the banner page, no analytics event is sent, and openAutoClose gets true
                // where the banner's open call gets false.
                UrlOpener.InstanceHolder.instance.openAutoClose(rootView.getContext(),
                        item.getH5Url(), item.getTitle(), item.isNeedLogin(), true,
                        ServiceUtils.isForceBrowser(item.getLinkOpenType(), item.getLinkDealType()));
            }
        });
    }

    public View getRootView() {
        return rootView;
    }
}
