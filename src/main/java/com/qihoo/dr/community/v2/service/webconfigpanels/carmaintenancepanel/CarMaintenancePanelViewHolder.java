/*
 * Builds the panel as a three-column GridLayout of cells from a CarMaintenancePanelModel. bind
 * clears earlier cells and hides the whole panel for an empty model. Otherwise it sets a row count
 * and inflates one CarMaintenancePanelItemViewHolder per item, giving wide items a two-row span.
 * ButterKnife binds the grid in the constructor before the column count is set on it.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qihoo.dr.community.AppResources;

import java.util.List;

public class CarMaintenancePanelViewHolder {
    @BindView(AppResources.id.grid) GridLayout mGridLayout;

    private View rootView;
    private CarMaintenancePanelModel model;

    public CarMaintenancePanelViewHolder(View rootView) {
        this.rootView = rootView;

        ButterKnife.bind(this, rootView);

        mGridLayout.setColumnCount(3);
    }

    public void bind(CarMaintenancePanelModel model) {
        this.model = model;
        // Clearing first lets bind run again on the same holder without duplicating cells.
        mGridLayout.removeAllViews();

        List<CarMaintenancePanelEntryViewModel> items = model.getItems();

        // A null or empty list hides both the grid and the root, so the panel takes no space.
        if (items == null || items.size() <= 0) {
            mGridLayout.setRowCount(0);
            mGridLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
        } else {
            mGridLayout.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
            int totalRowCount = 0;
            int rowCount = 2;
            // More than five items sets the row count to the size plus two, so 8 items give 10
            // rows; five or fewer fit in two rows beside the two-row wide cell.
            if (items.size() > 5) {
                totalRowCount = items.size() + rowCount +1 - 1;
                mGridLayout.setRowCount(totalRowCount);
            } else {
                totalRowCount = 2;
                mGridLayout.setRowCount(totalRowCount);
            }

            addItems(items);
        }
    }

    public void addItems(List<CarMaintenancePanelEntryViewModel> items) {

        for (final CarMaintenancePanelEntryViewModel viewModel: items) {
            GridLayout.LayoutParams params = null;
            // In GridLayout.LayoutParams the first spec is the row, so a wide cell spans two rows
            // and one column; every cell has weight 1 in both directions.
            if (viewModel.isWide()) {
                params = new android.support.v7.widget.GridLayout.LayoutParams(
                        GridLayout.spec( GridLayout.UNDEFINED, 2, 1f),
                        GridLayout.spec( GridLayout.UNDEFINED, 1f));
            } else {
                params = new android.support.v7.widget.GridLayout.LayoutParams(
                        GridLayout.spec( GridLayout.UNDEFINED, 1f),
                        GridLayout.spec( GridLayout.UNDEFINED, 1f));
            }

            CarMaintenancePanelItemViewHolder holder = new CarMaintenancePanelItemViewHolder(
                    LayoutInflater.from(rootView.getContext()).inflate(AppResources.layout.v2_car_service_car_maintenance_panel_cell_layout, mGridLayout, false));
            holder.bind(viewModel);
            // These params replace the ones from inflation, which was done with attach false, so
            // the grid places the cell by these specs.
            holder.getRootView().setLayoutParams(params);
            mGridLayout.addView(holder.getRootView());
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }
}
