/*
 * Holds its own copy of tip entries and a cursor over them: nextTitle() advances the cursor
 * cyclically and returns that tip's title, and the getCurrent methods read fields of the entry
 * under the cursor. Call reset() before the first nextTitle() so the cycle starts at index 0. When
 * the cursor is outside the list, every getter logs and returns a fallback: null, false, or an
 * empty id.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.publishtipspanel;

import com.qihoo.dr.appcommon.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class PublishTipsQueue {
    List<PublishTipsEntry> items = new ArrayList<>();

    public PublishTipsQueue(List<PublishTipsEntry> tipsEntries) {
        this.items.addAll(tipsEntries);
    }

    /**
     * Defaults to 0 until reset(); with three tips and no reset the titles come from indexes 1, 2,
     * 0, while after reset() they come from 0, 1, 2.
     */
    private int currentIndex;
    public String nextTitle() {
        String title = "";
        if (items.size() > 0) {
            // Wraps to 0 after the last tip, so with a single tip every call returns that tip's
            // title; an empty queue returns an empty string and leaves the index unchanged.
            if (currentIndex + 1 < items.size()){
                currentIndex++;
            } else {
                currentIndex = 0;
            }

            title = items.get(currentIndex).getTitle();
        }

        return title;
    }

    /**
     * Between reset() and the first nextTitle() the index is -1, so this logs and returns null.
     */
    public PublishTipsEntry getCurrentItem() {
        if (currentIndex >=0 && currentIndex < items.size()) {
            return items.get(currentIndex);
        }
        Logger2.logError("getCurrentItem invalid mCurrentShowIndex.");
        return null;
    }

    public String getCurrentH5Url() {
        if (getCurrentItem() != null) {
            return getCurrentItem().getH5Url();
        }
        Logger2.logError("getCurrentH5Url invalid item.");
        return null;
    }

    public String getCurrentLinkOpenType() {
        if (getCurrentItem() != null) {
            return getCurrentItem().link_open_type;
        }
        Logger2.logError("getCurrentLink_open_type invalid item.");
        return null;
    }

    public String getCurrentLinkDealType() {
        if (getCurrentItem() != null) {
            return getCurrentItem().link_deal_type;
        }
        Logger2.logError("getCurrentLink_deal_type invalid item.");
        return null;
    }

    public boolean isCurrentNeedLogin() {
        if (getCurrentItem() != null) {
            return getCurrentItem().isNeedLogin();
        }
        Logger2.logError("getCurrentNeedLogin invalid item.");
        return false;
    }

    public String getCurrentUniqueId() {
        if (getCurrentItem() != null) {
            return getCurrentItem().uniqid;
        }
        Logger2.logError("getCurrentUniqueId invalid item.");
        return "";
    }

    public void reset() {
        currentIndex = -1;
    }

    public int size(){
        return items.size();
    }
}
