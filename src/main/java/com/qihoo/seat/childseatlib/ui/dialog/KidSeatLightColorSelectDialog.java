/*
 * Shows a centred dialog for choosing one of seven colour codes, "01" to "07", for one seat light
 * level, which the `light` key selects. On open it reads the stored code for that level from
 * KidSeatConfigManager and switches on the matching item. A click turns the item's view id into a
 * code and saves it for the level. It then leaves only that item switched on, passes the code to
 * the host activity, and sends a string with all three levels to the seat through
 * SeatBleControlManager. The dialog dismisses itself 600 ms later and logs an analytics event for
 * the level.
 */
package com.qihoo.seat.childseatlib.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatLightColorSettingActivity;
import com.qihoo.seat.childseatlib.ui.view.SwitchItemViewWithImage;
import com.qihoo.seat.childseatlib.utils.SeatConfigConst;
import com.qihoo.seat.kidutilslib.manager.KidSmartQDasManager;

public class KidSeatLightColorSelectDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private View mView;

    /**
     * Host activity whose matching level setter is called on each pick, so its display follows the
     * dialog.
     */
    private KidSeatLightColorSettingActivity mActivity;
    private KidSeatConfigManager mKidSeatConfigManager;
    private SeatBleControlManager mSeatBleControlManager;

    private SwitchItemViewWithImage colorLight_1;
    private SwitchItemViewWithImage colorLight_2;
    private SwitchItemViewWithImage colorLight_3;
    private SwitchItemViewWithImage colorLight_4;
    private SwitchItemViewWithImage colorLight_5;
    private SwitchItemViewWithImage colorLight_6;
    private SwitchItemViewWithImage colorLight_7;

    private String sn;
    /**
     * Level key compared with the three SeatConfigConst level constants. A null value throws in
     * fillCurrentLight during construction. A value that matches none of them leaves nothing
     * selected or stored, and the seat is sent an empty command.
     */
    private String light;

    public KidSeatLightColorSelectDialog(KidSeatLightColorSettingActivity activity, Context context,
                                         int themeResId, String light) {
        super(context, themeResId);
        mContext = context;
        // Inflated without a parent, so the window width is set by hand in initView instead of
        // coming from the layout root.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_seat_light_color_selector, null);
        mActivity = activity;
        this.light = light;

        // Must come before init, because initView finds the switch items with the dialog's
        // findViewById, which searches this content view.
        setContentView(mView);
        init();
    }

    /**
     * Managers come first because fillCurrentLight reads the config manager. Views come before it
     * because fillData toggles them. Listeners are added last, once every item is bound.
     */
    private void init() {
        initManager();
        initView();
        fillCurrentLight();
        addListeners();
    }
    /**
     * Picks the getter that matches the level key. If no branch matches, or the getter returns
     * null, every item keeps its layout state.
     */
    private void fillCurrentLight() {
        String curLight = null;
        if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL)) {
            curLight = mKidSeatConfigManager.getSeatFirstLevelColor();
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL)) {
            curLight = mKidSeatConfigManager.getSeatSecondLevelColor();
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_THREE_LEVEL)) {
            curLight = mKidSeatConfigManager.getSeatThreeLevelColor();
        }

        if(curLight != null) {
            fillData(curLight);
        }
    }

    /**
     * Stores the code through the setter for this level and then commits it to the config manager.
     */
    private void setCurrentLight(String colorCode) {
        if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL)) {
            mKidSeatConfigManager.setSeatFirstLevelColor(colorCode);
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL)) {
            mKidSeatConfigManager.setSeatSecondLevelColor(colorCode);
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_THREE_LEVEL)) {
            mKidSeatConfigManager.setSeatThreeLevelColor(colorCode);
        }

        mKidSeatConfigManager.commit();
    }

    /**
     * Only switches the matching item on and never turns any off; updateCheckboxStatus does that.
     * A code outside "01" to "07" matches nothing.
     */
    private void fillData(String colorCode) {
        if(colorCode.equals("01")) {
            colorLight_1.setSwitchStatus(true);
        }else if(colorCode.equals("02")) {
            colorLight_2.setSwitchStatus(true);
        }else if(colorCode.equals("03")) {
            colorLight_3.setSwitchStatus(true);
        }else if(colorCode.equals("04")) {
            colorLight_4.setSwitchStatus(true);
        }else if(colorCode.equals("05")) {
            colorLight_5.setSwitchStatus(true);
        }else if(colorCode.equals("06")) {
            colorLight_6.setSwitchStatus(true);
        }else if(colorCode.equals("07")) {
            colorLight_7.setSwitchStatus(true);
        }
    }

    /**
     * Switches off every item except the one for colorCode. Called after fillData, this leaves
     * exactly one item on; for example, "03" turns off items 1, 2 and 4 to 7.
     */
    private void updateCheckboxStatus(String colorCode) {
        if(!colorCode.equals("01")) {
            colorLight_1.setSwitchStatus(false);
        }
        if(!colorCode.equals("02")) {
            colorLight_2.setSwitchStatus(false);
        }
        if(!colorCode.equals("03")) {
            colorLight_3.setSwitchStatus(false);
        }
        if(!colorCode.equals("04")) {
            colorLight_4.setSwitchStatus(false);
        }
        if(!colorCode.equals("05")) {
            colorLight_5.setSwitchStatus(false);
        }
        if(!colorCode.equals("06")) {
            colorLight_6.setSwitchStatus(false);
        }
        if(!colorCode.equals("07")) {
            colorLight_7.setSwitchStatus(false);
        }
    }

    private void initManager() {
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }

    private void initView() {
        // The casts need the layout to declare these ids as SwitchItemViewWithImage; any other
        // view type throws ClassCastException.
        colorLight_1 = (SwitchItemViewWithImage)findViewById(R.id.light_color_1);
        colorLight_2 = (SwitchItemViewWithImage)findViewById(R.id.light_color_2);
        colorLight_3 = (SwitchItemViewWithImage)findViewById(R.id.light_color_3);
        colorLight_4 = (SwitchItemViewWithImage)findViewById(R.id.light_color_4);
        colorLight_5 = (SwitchItemViewWithImage)findViewById(R.id.light_color_5);
        colorLight_6 = (SwitchItemViewWithImage)findViewById(R.id.light_color_6);
        colorLight_7 = (SwitchItemViewWithImage)findViewById(R.id.light_color_7);

        Window dialogWindow = getWindow();
        // Needs the Context passed to the constructor to be an Activity; any other Context throws
        // ClassCastException here.
        WindowManager m = ((Activity) mContext).getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Sets the dialog to 80% of the display width, cut down to an int; a 1080 px display gives
        // 864 px.
        lp.width= (int)(m.getDefaultDisplay().getWidth() * 0.8);
        dialogWindow.setAttributes(lp);
    }

    private void addListeners() {
        colorLight_1.setOnClickListener(this);
        colorLight_2.setOnClickListener(this);
        colorLight_3.setOnClickListener(this);
        colorLight_4.setOnClickListener(this);
        colorLight_5.setOnClickListener(this);
        colorLight_6.setOnClickListener(this);
        colorLight_7.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each item id light_color_N to the two-character code "0N"; clicks on other views do
        // nothing.
        int id = v.getId();
        if(id == R.id.light_color_1) {
            sendLightCommandToSeat("01");
        }else if(id == R.id.light_color_2) {
            sendLightCommandToSeat("02");
        }else if(id == R.id.light_color_3) {
            sendLightCommandToSeat("03");
        }else if(id == R.id.light_color_4) {
            sendLightCommandToSeat("04");
        }else if(id == R.id.light_color_5) {
            sendLightCommandToSeat("05");
        }else if(id == R.id.light_color_6) {
            sendLightCommandToSeat("06");
        }else if(id == R.id.light_color_7) {
            sendLightCommandToSeat("07");
        }
    }

    /**
     * Saves and commits the code, refreshes the checkmarks, and updates the host activity before
     * the BLE send. The dismiss is scheduled and the event is logged after the command has been
     * handed to the BLE manager.
     */
    private void sendLightCommandToSeat(String colorCode) {
        setCurrentLight(colorCode);

        mKidSeatConfigManager.commit();
        fillData(colorCode);
        updateCheckboxStatus(colorCode);
        updateActivityDisplay(colorCode);

        sendLightChangeCommand(colorCode);

        //延迟消失
        new Handler().postDelayed(new Runnable() {
            // Runs on the looper of the thread that created the Handler, the click thread here. It
            // fires 600 ms after the click, so the new checkmark stays visible briefly before the
            // dialog closes.
            @Override
            public void run() {
                closeDialog();
            }
        }, 600);

        // Null when `light` matches no level constant, and then no analytics event is sent.
        String qdas = getQdasType();
        if(qdas != null) {
            StatAgentHelper.onEventWithParam(mContext, qdas,
                    "color", colorCode);
        }
    }

    /**
     * Turns the level key into the analytics event name for that level; it returns null for a null
     * or unknown key.
     */
    private String getQdasType() {
        if(light != null) {
            if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL)) {
                return "connect_chair_more_lighting_one";
            } else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL)) {
                return "connect_chair_more_lighting_two";
            } else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_THREE_LEVEL)) {
                return "connect_chair_more_lighting_three";
            }
        }
        return null;
    }

    /**
     * Joins the three level codes in the order first, second, third, putting curColorCode in the
     * slot for this dialog's level. If the stored codes are "01", "02", "03" and the second level
     * is set to "05", the command is "010503".
     */
    private void sendLightChangeCommand(String curColorCode) {
        String sendCommand = "";
        String level_1 = "";
        String level_2 = "";
        String level_3 = "";
        level_1 = mKidSeatConfigManager.getSeatFirstLevelColor();
        level_2 = mKidSeatConfigManager.getSeatSecondLevelColor();
        level_3 = mKidSeatConfigManager.getSeatThreeLevelColor();

        if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL)) {
            sendCommand = curColorCode + level_2 +level_3;
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL)) {
            sendCommand = level_1 + curColorCode +level_3;
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_THREE_LEVEL)) {
            sendCommand = level_1 + level_2 +curColorCode;
        }
        mSeatBleControlManager.setLightColor(sendCommand);
    }

    /**
     * Writes the code into the config for this level again, without a commit, and calls the host
     * activity's setter for the same level.
     */
    private void updateActivityDisplay(String colorCode) {
        if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_FIRST_LEVEL)) {
            mKidSeatConfigManager.setSeatFirstLevelColor(colorCode);
            mActivity.setFirstLevelLightColor(colorCode);
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_SECOND_LEVEL)) {
            mKidSeatConfigManager.setSeatSecondLevelColor(colorCode);
            mActivity.setSecondLevelLightColor(colorCode);
        }else if(light.equals(SeatConfigConst.KEY_SEAT_LIGHT_COLOR_THREE_LEVEL)) {
            mKidSeatConfigManager.setSeatThreeLevelColor(colorCode);
            mActivity.setThreeLevelLightColor(colorCode);
        }
    }

    private void closeDialog() {
        KidSeatLightColorSelectDialog.this.dismiss();
    }

    public void setDeviceSn(String sn){
        this.sn  = sn;
    }

    /**
     * Passes the given time to KidSmartQDasManager.statisticShutDownEvent with this dialog's
     * context.
     */
    private void statisticShutDownTime(int time) {
        KidSmartQDasManager.statisticShutDownEvent(mContext, time);
    }
}
