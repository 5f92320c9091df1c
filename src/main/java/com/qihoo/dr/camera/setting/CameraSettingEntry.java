/*
 * Base class for one named camera setting. It works on two objects it does not create: a support
 * descriptor that lists allowed parameters, and the CameraSetting holding current values.
 * Subclasses supply only the name and getOptions, which turns raw supported values into display
 * labels. Every lookup matches items by exact name, and setValue writes into the shared
 * CameraSetting in place.
 */
package com.qihoo.dr.camera.setting;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;

import java.util.Map;

public abstract class CameraSettingEntry {

    private String name;
    private CameraSettingSupport support;
    private CameraSetting setting;

    private TextView textView;

    public CameraSettingEntry(String name, CameraSettingSupport support, CameraSetting setting) {
        this.name = name;
        this.support = support;
        this.setting = setting;
    }

    public abstract String[] getOptions(Context context, String[] supportValues);

    /**
     * Returns this so a label can be bound right after construction.
     */
    public CameraSettingEntry bindTextView(TextView textView) {
        this.textView = textView;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * The first support item whose name matches wins. The result is null when there is no support,
     * the name is empty, or nothing matches.
     */
    public Map<String, String> getSupportParams() {
        if (support != null && !TextUtils.isEmpty(name)) {
            for (CameraSettingSupport.Item item : support.getItems()) {
                if (item.name.equals(name)) {
                    return item.supportParam;
                }
            }
        }

        return null;
    }

    /**
     * Returns the item's value_display, so callers see the stored display value rather than a
     * separate raw value.
     */
    public String getCurrentValue() {
        if (setting != null && !TextUtils.isEmpty(name)) {
            CameraSetting.Item[] items = setting.getItems();
            if (items == null) {
                return null;
            }

            for (CameraSetting.Item item : items) {
                if (item != null && !TextUtils.isEmpty(item.name) && item.name.equals(name)) {
                    return item.value_display;
                }
            }
        }

        return null;
    }

    /**
     * The setting is updated even when display is empty; the label changes only when display is
     * non-empty and a TextView is bound.
     */
    public void setValue(final String value, final String display) {
        updateSettingValue(value);
        if (!TextUtils.isEmpty(display) && textView != null) {
            textView.setText(display);
        }
    }

    /**
     * Empty values are ignored, and only the first matching item changes. Because the
     * CameraSetting is changed in place, every holder of that object sees the new value.
     */
    private void updateSettingValue(final String value_display) {
        if (setting != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value_display)) {
            CameraSetting.Item[] items = setting.getItems();
            if (items == null) {
                return;
            }

            for (CameraSetting.Item item : items) {
                if (item != null && !TextUtils.isEmpty(item.name) && item.name.equals(name)) {
                    item.value_display = value_display;
                    return;
                }
            }
        }
    }
}
