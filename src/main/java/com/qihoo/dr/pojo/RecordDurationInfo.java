/*
 * Pairs a raw duration value with a display label in which every "min" is replaced by the
 * localized unit string, so "3min" becomes "3" followed by that unit; a null displayName throws in
 * the constructor.
 */
package com.qihoo.dr.pojo;

import android.content.Context;

import com.qihoo.drive.R;

public class RecordDurationInfo {
    private String recordDuration;
    private String displayName;

    public RecordDurationInfo(Context context, String recordDuration, String displayName) {
        this.recordDuration = recordDuration;
        this.displayName = displayName.replace("min", context.getString(R.string.record_duration_unit));
    }

    public String getRecordDuration() {
        return recordDuration;
    }

    public String getDisplayName() {
        return displayName;
    }
}
