/*
 * Handles activation for VisibleItem entries by calling setActive or deactivate with the item's
 * view and list position; only deactivation is logged.
 */
package com.qihoo.dr.utils.list;

import android.view.View;

import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.visibility.item.VisibleItem;

public class ItemActivator implements ItemActivationTracker.Listener<VisibleItem> {
    private static final String TAG = ItemActivator.class.getSimpleName();

    @Override
    public void activateItem(VisibleItem item, View view, int position) {
        item.setActive(view, position);
    }

    @Override
    public void deactivateItem(VisibleItem item, View view, int position) {
        AppLog.info(TAG, "deactivateCurrentItem, listItemToDeactivate " + item);
        item.deactivate(view, position);
    }

}
