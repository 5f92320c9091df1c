/*
 * Mutable holder for a list of car card models that starts empty. setItems stores the given list
 * reference in place of the current one.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carscards;

import java.util.ArrayList;
import java.util.List;

public class CarCardModelList {
    private List<CarCardModel> items = new ArrayList<>();

    public List<CarCardModel> getItems() {
        return items;
    }

    public void setItems(List<CarCardModel> items) {
        this.items = items;
    }

}
