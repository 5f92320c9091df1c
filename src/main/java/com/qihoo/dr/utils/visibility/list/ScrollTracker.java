package com.qihoo.dr.utils.visibility.list;

import com.qihoo.dr.utils.list.ItemActivationTracker;
import com.qihoo.dr.utils.visibility.item.VisibleItem;

import java.util.List;

/**
 * The exposure listener under the name the community feed uses.
 */
public class ScrollTracker extends ScrollExposureListener {

    public ScrollTracker(ItemActivationTracker.Listener<VisibleItem> listener, List<? extends VisibleItem> items) {
        super(listener, items);
    }
}
