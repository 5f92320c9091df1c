/*
 * Looks up each annotated view of a CarMaintenancePanelItemViewHolder in the given root view and
 * assigns it to the matching field. The title, description and icon are also cast to their
 * declared types. Utils.findRequiredView throws an exception naming the field when an id is
 * absent, so the cell layout must hold all six ids.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.dr.community.AppResources;

public class CarMaintenancePanelItemViewHolder_ViewBinding implements Unbinder {
    private CarMaintenancePanelItemViewHolder target;

    public CarMaintenancePanelItemViewHolder_ViewBinding(CarMaintenancePanelItemViewHolder target, View source) {
        this.target = target;

        target.titleTextView = Utils.findRequiredViewAsType(source, AppResources.id.cell_title, "field 'titleTextView'", TextView.class);
        target.descriptionTextView = Utils.findRequiredViewAsType(source, AppResources.id.cell_description, "field 'descriptionTextView'", TextView.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, AppResources.id.cell_image, "field 'iconImageView'", SimpleDraweeView.class);
        target.righBorder = Utils.findRequiredView(source, AppResources.id.right_border, "field 'righBorder'");
        target.newTag = Utils.findRequiredView(source, AppResources.id.new_red_tag, "field 'newTag'");
        target.newRedPoint = Utils.findRequiredView(source, AppResources.id.new_red_point, "field 'newRedPoint'");
    }

    /**
     * Only drops the reference to the holder; the fields it filled keep their views.
     */
    @Override
    public void unbind() {
        this.target = null;
    }
}
