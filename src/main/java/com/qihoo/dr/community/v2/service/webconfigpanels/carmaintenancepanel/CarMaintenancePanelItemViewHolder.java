/*
 * Fills one panel cell from a CarMaintenancePanelEntryViewModel and handles its tap. bind sets the
 * title and description, shows the icon only for wide cells and toggles the right border from the
 * visible flag. It shows either the new tag or the update dot, never both. A tap records an
 * analytics event, clears and saves the update state, and opens the entry's H5 page.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qihoo.dr.appmodel.ServiceUtils;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.web.UrlOpener;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;

public class CarMaintenancePanelItemViewHolder {
    /**
     * ButterKnife.bind fills these fields in the constructor, so each id must exist in the
     * inflated cell layout.
     */
    @BindView(AppResources.id.cell_title) TextView titleTextView;
    @BindView(AppResources.id.cell_description) TextView descriptionTextView;
    @BindView(AppResources.id.cell_image) SimpleDraweeView iconImageView;
    @BindView(AppResources.id.right_border) View righBorder;
    @BindView(AppResources.id.new_red_tag) View newTag;
    @BindView(AppResources.id.new_red_point) View newRedPoint;

    private View rootView;

    /**
     * rootView is kept so bind can attach the click listener and the grid can size and add the
     * cell.
     */
    public CarMaintenancePanelItemViewHolder(View rootView) {
        this.rootView = rootView;

        ButterKnife.bind(this, rootView);
    }

    public void bind(final CarMaintenancePanelEntryViewModel viewModel) {
        titleTextView.setText(viewModel.getTitle());
        descriptionTextView.setText(viewModel.getDescription());

        // Both conditions are needed: a narrow cell, or one whose icon URL is empty or can't be
        // parsed, hides the icon entirely.
        if (viewModel.isWide() && viewModel.getIconUri() != null) {
            iconImageView.setVisibility(View.VISIBLE);

            // Passing the old controller lets Fresco reuse it when the cell is rebound, and the
            // SMALL type sends the image to Fresco's small-image cache.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(viewModel.getIconUri())
                            .setImageType(ImageRequest.ImageType.SMALL)
                            .build())
                    .setOldController(iconImageView.getController())
                    .build();
            iconImageView.setController(controller);
        } else {
            iconImageView.setVisibility(View.GONE);
        }
        if (viewModel.isVisible()) {
            righBorder.setVisibility(View.VISIBLE);
        } else {
            righBorder.setVisibility(View.GONE);
        }

        // A new entry shows its tag and keeps the dot hidden, even when an update is pending.
        if (viewModel.isNewEntry()) {
            newTag.setVisibility(View.VISIBLE);
            newRedPoint.setVisibility(View.GONE);
        } else {
            newTag.setVisibility(View.GONE);
            if (viewModel.hasUpdated()) {
                newRedPoint.setVisibility(View.VISIBLE);
            } else {
                newRedPoint.setVisibility(View.GONE);
            }
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils reports a double click, the tap is dropped before any event is
                // sent or page opened.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                StatAgentHelper.onEventWithParam(v.getContext(), "service_service", "ID", viewModel.getUniqid());
                // Saving the modify time keeps the dot hidden after the cell is rebuilt, and
                // hiding the view here updates the screen at once.
                viewModel.setUpdated(false);
                newRedPoint.setVisibility(View.GONE);

                // Opens the H5 URL with the title and the login requirement; the last argument is
                // whatever ServiceUtils.isForceBrowser returns for the open and deal types.
                UrlOpener.InstanceHolder.instance.open(v.getContext(),
                        viewModel.getH5Url(),
                        viewModel.getTitle(),
                        viewModel.needsLogin(),
                        false, ServiceUtils.isForceBrowser(viewModel.getOpenType(), viewModel.getDealType())
                );
            }
        });
    }

    public View getRootView() {
        return this.rootView;
    }
}
