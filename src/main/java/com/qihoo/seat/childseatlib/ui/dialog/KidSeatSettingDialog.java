/*
 * Shows a dialog with three vertical seek bars, for wind, volume and light. Each constructor
 * inflates the layout, sets it as content, finds the bars and sets their maximum values; no
 * listeners are attached.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.kidwidgetlib.view.VerticalSeekBar;

public class KidSeatSettingDialog extends Dialog {

    private Context mContext;
    protected View mVeiw;

    private VerticalSeekBar windSeekbar;
    private VerticalSeekBar volumeSeekbar;
    private VerticalSeekBar lightSeekbar;

    /**
     * Uses the default dialog theme; the public constructor below takes an explicit theme
     * resource.
     */
    protected KidSeatSettingDialog(Context context) {
        super(context);
        mContext = context;
        mVeiw = LayoutInflater.from(mContext).inflate(R.layout.dialog_kidseat_setting, null);

        // Sets the inflated view as the content before init so the bars exist when initView looks
        // them up.
        setContentView(mVeiw);
        init();
    }

    public KidSeatSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        mVeiw = LayoutInflater.from(mContext).inflate(R.layout.dialog_kidseat_setting, null);

        setContentView(mVeiw);
        init();
    }

    private void init() {
        initView();
        addListeners();
    }

    private void initView() {
        // Looks the bars up on the inflated view itself; the casts need the layout to declare
        // these ids as VerticalSeekBar.
        windSeekbar = (VerticalSeekBar)mVeiw.findViewById(R.id.vs_wind);
        volumeSeekbar = (VerticalSeekBar)mVeiw.findViewById(R.id.vs_volume);
        lightSeekbar = (VerticalSeekBar)mVeiw.findViewById(R.id.vs_light);

        // Sets the upper bound of each bar: wind 3, volume 4 and light 5.
        windSeekbar.setMax(3);
        volumeSeekbar.setMax(4);
        lightSeekbar.setMax(5);

    }

    /**
     * Attaches nothing, so moving a bar triggers no action from this class.
     */
    private void addListeners() {

    }
}
