/*
 * Turns a list of panel entries into view models with their grid layout flags set, and holds such
 * a list for CarMaintenancePanelViewHolder to lay out. The first entry is wide and spans two rows.
 * The border flags follow a fixed pattern of two-column rows first, then three-column rows.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import java.util.ArrayList;
import java.util.List;

public class CarMaintenancePanelModel {

    private List<CarMaintenancePanelEntryViewModel> items = new ArrayList<>();

    public CarMaintenancePanelModel() {
    }

    public CarMaintenancePanelModel(List<CarMaintenancePanelEntryViewModel> entries) {
        // Copies the given entries into the model's own list, so later changes to the argument
        // list don't reach it; a null argument throws.
        this.items.addAll(entries);
    }

    public List<CarMaintenancePanelEntryViewModel> getItems() {
        return items;
    }


    public static List<CarMaintenancePanelEntryViewModel> fromEntries(List<CarMaintenancePanelEntry> entries) {
        List<CarMaintenancePanelEntryViewModel> items = new ArrayList<>();
        int position = 0;
        // Each entry gets its wide and visible flags from its position alone; an empty input
        // yields an empty list.
        for (CarMaintenancePanelEntry entry : entries) {
            CarMaintenancePanelEntryViewModel item = new CarMaintenancePanelEntryViewModel(entry);

            if (position == 0) {
                item.setWide(true);
            } else {
                item.setWide(false);
            }

            // the right border is hidden on the last cell of each grid row
            if (position < 5){
                // The wide cell fills the first column of the first two rows, so positions 1–2 and
                // 3–4 fill the other two columns of those rows and end at 2 and 4.
                if (position == 2 || position == 4 ) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
            } else {
                // From position 5 on, rows hold three cells: position 7 gives (7-5+1)%3 = 0 and
                // hides its border, while position 6 gives 2 and keeps it.
                if (( position - 5 + 1) % 3 == 0) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
            }

            items.add(item);
            position++;
        }

        return items;
    }
}
