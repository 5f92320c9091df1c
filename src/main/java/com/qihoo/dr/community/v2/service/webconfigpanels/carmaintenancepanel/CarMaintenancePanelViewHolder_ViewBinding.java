/*
 * Finds the GridLayout by its id in the given root view and assigns it to the holder's grid field,
 * throwing an exception that names the field when the id is missing. unbind only clears the stored
 * holder reference.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import android.support.v7.widget.GridLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qihoo.dr.community.AppResources;

public class CarMaintenancePanelViewHolder_ViewBinding implements Unbinder {
    private CarMaintenancePanelViewHolder target;

    public CarMaintenancePanelViewHolder_ViewBinding(CarMaintenancePanelViewHolder target, View source) {
        this.target = target;

        target.mGridLayout = Utils.findRequiredViewAsType(source, AppResources.id.grid, "field 'mGridLayout'", GridLayout.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
