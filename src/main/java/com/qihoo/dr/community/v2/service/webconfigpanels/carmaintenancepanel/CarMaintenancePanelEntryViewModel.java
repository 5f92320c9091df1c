/*
 * Wraps one panel entry for display and decides whether its red update dot shows. It compares the
 * entry's modify time with the one last saved in PrefsStore, under a key built from the entry's
 * uniqid. The constructor makes that decision and setUpdated records the current modify time after
 * a tap. The wide and visible layout flags are set from outside by CarMaintenancePanelModel.
 */
package com.qihoo.dr.community.v2.service.webconfigpanels.carmaintenancepanel;

import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.community.v2.util.PrefsStore;
import com.qihoo.dr.utils.AppLog;

public class CarMaintenancePanelEntryViewModel {

    private CarMaintenancePanelEntry entry;

    private boolean hasUpdate;

    private boolean wide;

    private boolean visible = true;

    public CarMaintenancePanelEntryViewModel(CarMaintenancePanelEntry entry) {
        this.entry = entry;

        // The modify time saved earlier for this entry, or empty when none was ever saved.
        String lastModifyTime = PrefsStore.getString("CarMaintenancePanelWebConfigEntryViewModel_NOTICE_MT_" + entry.uniqid, "");
        AppLog.warn("OverScrollDecor", "CarMaintenancePanelWebConfigEntryViewModel uniqid = " + entry.uniqid
                + " getModifyTime = " + entry.getModifyTime()
                + " lastMt = " + lastModifyTime);
        // Example: a stored "100" and an entry time of "120" give a dot, while equal values or an
        // empty entry time give none.
        if (TextUtils.isEmpty(lastModifyTime)) {
            // 第一次使用这个功能，不显示小红点
            hasUpdate = false;
            // Saving "0" when the entry has no time keeps the key non-empty, so this branch runs
            // once per uniqid; a later time such as "5" then differs from "0" and shows the dot.
            PrefsStore.putString("CarMaintenancePanelWebConfigEntryViewModel_NOTICE_MT_" + entry.uniqid, TextUtils.isEmpty(entry.getModifyTime()) ? "0" : entry.getModifyTime());
        } else if (TextUtils.isEmpty(entry.getModifyTime()) || lastModifyTime.equals(entry.getModifyTime())) {
            hasUpdate = false;
        } else {
            hasUpdate = true;
        }
    }

    public String getTitle() {
        return entry.getTitle();
    }

    public String getDescription() {
        return entry.getDescription();
    }

    /**
     * Returns null when the icon URL is empty or parsing throws; a parse failure is logged instead
     * of passed on.
     */
    public Uri getIconUri() {
        Uri uri = null;
        try {
            if (!TextUtils.isEmpty(entry.getIconUrl())) {
                uri = Uri.parse(entry.getIconUrl());
            }
        } catch (Throwable throwable) {
            Logger2.logError("getIconUri fail.", throwable);
        }

        return uri;
    }

    /**
     * The raw link open and deal types; both feed ServiceUtils.isForceBrowser when the cell is
     * tapped.
     */
    public String getOpenType() {
        if (entry == null) {
            return null;
        } else {
            return entry.link_open_type;
        }
    }

    public String getDealType() {
        if (entry == null) {
            return null;
        } else {
            return entry.link_deal_type;
        }
    }

    public  String getH5Url() {
        return entry.getH5Url();
    }

    public boolean isWide() {
        return wide;
    }

    public void setWide(boolean wide) {
        this.wide = wide;
    }

    public boolean hasUpdated() {
        return hasUpdate;
    }

    /**
     * Saves the entry's current modify time under the key the constructor reads, so the next
     * constructor finds the two equal and shows no dot until the time changes.
     */
    public void setUpdated(boolean hasUpdated) {
        this.hasUpdate = hasUpdated;
        PrefsStore.putString("CarMaintenancePanelWebConfigEntryViewModel_NOTICE_MT_" + entry.uniqid, getModifyTime());
    }

    /**
     * Only the value 1 counts as new; any other number, including 0, does not.
     */
    public boolean isNewEntry() {
        return entry.isNew == 1;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean needsLogin() {
        return entry.isNeedLogin();
    }

    public String getUniqid() {
        return entry.uniqid;
    }

    public String getModifyTime() {
        return entry.getModifyTime();
    }
}
