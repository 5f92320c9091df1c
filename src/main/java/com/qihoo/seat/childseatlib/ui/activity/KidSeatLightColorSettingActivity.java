/*
 * Lets the user view and change the seat light color for three levels, and restore all three to
 * defaults. At creation the stored color codes are read from KidSeatConfigManager and shown as
 * drawable images on three rows. init runs initManager, initView, fillLightData and addListeners
 * in that order, since filling needs the views and a restore needs the BLE manager. Tapping a row
 * opens KidSeatLightColorSelectDialog, built with this activity and that level's config key. The
 * restore icon opens KidSeatLightRestoreDialog. The per-level setters and restoreLightSettings are
 * public, so they can be called from outside this class.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatLightColorSelectDialog;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatLightRestoreDialog;
import com.qihoo.seat.childseatlib.utils.KidsSeatToastUtil;
import com.qihoo.seat.childseatlib.utils.SeatConfigConst;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;
import com.qihoo.seat.kidwidgetlib.view.SettingItemView;

public class KidSeatLightColorSettingActivity extends StoryBaseActivity implements View.OnClickListener {

    private SettingItemView lightColorLevel1;
    private SettingItemView lightColorLevel2;
    private SettingItemView lightColorLevel3;

    /**
     * Level numbers serve only to pick which config getter getLightColor calls.
     */
    private static final int level1 = 1;
    private static final int level2 = 2;
    private static final int level3 = 3;

    private KidSeatLightColorSelectDialog mSeatLightColorSelectDialog;

    private SeatBleControlManager mSeatBleControlManager;

    private ImageView mBack;
    private ImageView mRestore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_light_color_setting);
        init();
    }

    private void init() {
        initManager();
        initView();
        fillLightData();
        addListeners();
    }

    private void fillLightData() {
        setFirstLevelLightColor(getLightColor(level1));
        setSecondLevelLightColor(getLightColor(level2));
        setThreeLevelLightColor(getLightColor(level3));
    }

    /**
     * Returns null for any level other than 1–3. fillLightData only passes those three values.
     */
    private String getLightColor(int level) {
        String color = null;
        if (level == level1) {
            color = KidSeatConfigManager.getInstance(this).getSeatFirstLevelColor();
        } else if (level == level2) {
            color = KidSeatConfigManager.getInstance(this).getSeatSecondLevelColor();
        } else if (level == level3) {
            color = KidSeatConfigManager.getInstance(this).getSeatThreeLevelColor();
        }
        return color;
    }

    private void initManager() {
        mSeatBleControlManager = SeatBleControlManager.getInstance(this);
    }

    private void addListeners() {
        lightColorLevel1.setOnClickListener(KidSeatLightColorSettingActivity.this);
        lightColorLevel2.setOnClickListener(KidSeatLightColorSettingActivity.this);
        lightColorLevel3.setOnClickListener(KidSeatLightColorSettingActivity.this);

        mBack.setOnClickListener(KidSeatLightColorSettingActivity.this);
        mRestore.setOnClickListener(KidSeatLightColorSettingActivity.this);
    }

    private void initView() {
        lightColorLevel1 = (SettingItemView) findViewById(R.id.seat_setting_lights_level_1);
        lightColorLevel2 = (SettingItemView) findViewById(R.id.seat_setting_lights_level_2);
        lightColorLevel3 = (SettingItemView) findViewById(R.id.seat_setting_lights_level_3);

        mBack = (ImageView) findViewById(R.id.iv_back_seat_light_color_setting_main_view);
        mRestore = (ImageView) findViewById(R.id.iv_restore_light_settings);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, not the view reference, so each branch matches a layout id.
        int i = v.getId();
        if (i == R.id.seat_setting_lights_level_1) {
            openSelectColorDialog(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL);

        } else if (i == R.id.seat_setting_lights_level_2) {
            openSelectColorDialog(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL);

        } else if (i == R.id.seat_setting_lights_level_3) {
            openSelectColorDialog(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_THREE_LEVEL);

        } else if (i == R.id.iv_back_seat_light_color_setting_main_view) {
            popupBack();

        } else if (i == R.id.iv_restore_light_settings) {
            new KidSeatLightRestoreDialog(KidSeatLightColorSettingActivity.this, R.style.fullscreen_dialog).show();
        }
    }

    /**
     * Resets all three levels in four steps. First it sends one command to the seat with the three
     * codes joined in level order: "06" + "03" + "01" gives "060301". Then it updates the rows and
     * writes the same codes to config with a single commit after the three setters. Last, it shows
     * a toast.
     */
    public void restoreLightSettings() {
        // default colors of the three levels: "06", "03", "01"
        mSeatBleControlManager.setLightColor("060301");

        setFirstLevelLightColor("06");
        setSecondLevelLightColor("03");
        setThreeLevelLightColor("01");

        KidSeatConfigManager.getInstance(this).setSeatFirstLevelColor("06");
        KidSeatConfigManager.getInstance(this).setSeatSecondLevelColor("03");
        KidSeatConfigManager.getInstance(this).setSeatThreeLevelColor("01");
        KidSeatConfigManager.getInstance(this).commit();

        KidsSeatToastUtil.restoreSeatLightColor(this);
    }

    public void setFirstLevelLightColor(String color) {
        setLightColor(lightColorLevel1, color);
    }

    public void setSecondLevelLightColor(String color) {
        setLightColor(lightColorLevel2, color);
    }

    public void setThreeLevelLightColor(String color) {
        setLightColor(lightColorLevel3, color);
    }

    /**
     * Maps the codes "01" to "07" to their drawables. Any other code leaves resourceId at 0 and
     * passes that to setRightInfoImage. color must not be null, because equals is called on it.
     */
    private void setLightColor(SettingItemView settingItemView, String color) {
        int resourceId = 0;
        if (color.equals("01")) {
            resourceId = R.drawable.seat_light_color_1;
        } else if (color.equals("02")) {
            resourceId = R.drawable.seat_light_color_2;
        } else if (color.equals("03")) {
            resourceId = R.drawable.seat_light_color_3;
        } else if (color.equals("04")) {
            resourceId = R.drawable.seat_light_color_4;
        } else if (color.equals("05")) {
            resourceId = R.drawable.seat_light_color_5;
        } else if (color.equals("06")) {
            resourceId = R.drawable.seat_light_color_6;
        } else if (color.equals("07")) {
            resourceId = R.drawable.seat_light_color_7;
        }
        settingItemView.setRightInfoImage(resourceId);
    }

    /**
     * Builds a new dialog on every tap and stores only the latest one in the field.
     */
    private void openSelectColorDialog(String lightColor) {
        mSeatLightColorSelectDialog = new KidSeatLightColorSelectDialog(KidSeatLightColorSettingActivity.this,
                KidSeatLightColorSettingActivity.this, R.style.fullscreen_dialog, lightColor);
        mSeatLightColorSelectDialog.show();
    }

    private void popupBack() {
        finish();
    }
}
