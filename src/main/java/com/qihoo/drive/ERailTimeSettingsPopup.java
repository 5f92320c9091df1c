/*
 * Shows a popup with two wheels of 24 hourly times, 00:00 to 23:00, for picking a start and an end
 * hour. bindOptions looks up the wheels and buttons and copies each wheel's reported item into
 * selectedStart or selectedEnd. It then fills both wheels with the same slots, and showWithTimes
 * scrolls them to the given times before showing. Confirm refuses an equal start and end with a
 * toast; otherwise it hands both strings to the listener and dismisses, while cancel always
 * notifies and dismisses.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.chenzhifei.wheelview.view.WheelView;
import com.qihoo.dr.community.OptionPopupWindow;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.ToastUtil;

public class ERailTimeSettingsPopup extends OptionPopupWindow {

    private WheelView startWheel;
    private WheelView endWheel;

    private View cancelButton;
    private View okButton;

    /**
     * Both stay null until the matching wheel reports a state through its listener.
     */
    private String selectedStart;
    private String selectedEnd;

    private TimeSettingsListener listener;

    /**
     * Index 0 to 23 equals the hour, so a slot's index is also its wheel position modulo 24 in
     * toItemPosition.
     */
    private static final String[] timeSlots = new String[]{
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
            "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
    };

    interface TimeSettingsListener {
        void onCancel();

        void onConfirm(String startTime, String endTime);
    }

    public static ERailTimeSettingsPopup create(Activity activity) {
        return new ERailTimeSettingsPopup(activity, R.layout.popup_e_rail_time_settings);
    }

    protected ERailTimeSettingsPopup(Activity activity, int popupLayoutResId) {
        super(activity, popupLayoutResId);
    }

    /**
     * Returns this so the call can be chained right after create.
     */
    public ERailTimeSettingsPopup setListener(TimeSettingsListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void bindOptions() {
        startWheel = (WheelView) findChildView(R.id.time_start_wheel_view);
        endWheel = (WheelView) findChildView(R.id.time_end_wheel_view);

        startWheel.setStateValueListener(new WheelView.StateValueListener() {
            @Override
            public void onStateValue(int currIndex, String currItem) {
                AppLog.warn("ERailTimeSettingsPopup", "mStartTimeWheelView stateValue currItem = " + currItem + " currIndex = " + currIndex);
                selectedStart = currItem;
            }
        });

        endWheel.setStateValueListener(new WheelView.StateValueListener() {
            @Override
            public void onStateValue(int currIndex, String currItem) {
                AppLog.warn("ERailTimeSettingsPopup", "mEndTimeWheelView stateValue currItem = " + currItem + " currIndex = " + currIndex);
                selectedEnd = currItem;
            }
        });

        cancelButton = findChildView(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        okButton = findChildView(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty, identical pair is rejected. If either wheel has not reported
                // yet, the check is skipped and the listener receives the values as they are,
                // possibly null.
                if (!TextUtils.isEmpty(selectedStart) && !TextUtils.isEmpty(selectedEnd) && selectedStart.equals(selectedEnd)) {
                    ToastUtil.showToastById(view.getContext(), R.string.e_rail_notification_time_set_error_1);
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(selectedStart, selectedEnd);
                }
                dismiss();
            }
        });

        // Runs last because it needs both wheels already looked up above.
        setupPopup();
    }

    private void setupPopup() {
        startWheel.setData(timeSlots);
        endWheel.setData(timeSlots);
    }

    /**
     * startWheel and endWheel are assigned in bindOptions, so that must have run first. An empty
     * or unknown start falls back to index 14 (14:00), an end to index 5 (05:00).
     */
    public void showWithTimes(View parent, String startTime, String endTime) {
        int start_index = indexOfTime(startTime, 14);
        int end_index = indexOfTime(endTime, 5);
        startWheel.setItem(toItemPosition(start_index));
        endWheel.setItem(toItemPosition(end_index));

        super.show(parent);
    }

    /**
     * Linear search ignoring case. Returns def for empty input or no match; "7:00" returns def
     * because the slots use two-digit hours.
     */
    public int indexOfTime(String time, int def) {
        if (TextUtils.isEmpty(time)) {
            return def;
        }

        for (int i = 0; i < timeSlots.length; i++) {
            if (timeSlots[i].equalsIgnoreCase(time)) {
                return i;
            }
        }

        return def;
    }

    /**
     * Adds 20 whole cycles of 24 slots, so index 3 becomes 3 + 480 = 483, and 483 modulo 24 still
     * gives slot 3.
     */
    private int toItemPosition(int index) {
        return index + timeSlots.length * 20;
    }
}
