/*
 * Shows short toasts for four seat outcomes: firmware already latest, light color restored, bind
 * failed, and bind failed because the serial is wrong. Each method reads its text from the passed
 * context's resources and builds the toast with that context's application context.
 */
package com.qihoo.seat.childseatlib.utils;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.seat.childseatlib.R;

public class KidsSeatToastUtil {
    public static void seatIsLastVersion(Context context) {
        Toast.makeText(context.getApplicationContext(), context.getResources().getText(R.string.seat_is_last_version), Toast.LENGTH_SHORT).show();
    }

    public static void restoreSeatLightColor(Context context) {
        Toast.makeText(context.getApplicationContext(), context.getResources().getText(R.string.seat_restore_light_color), Toast.LENGTH_SHORT).show();
    }

    public static void seatBindFailed(Context context) {
        Toast.makeText(context.getApplicationContext(), context.getResources().getText(R.string.seat_bind_failed), Toast.LENGTH_SHORT).show();
    }

    public static void seatSnIncorrect (Context context ){
        Toast.makeText(context.getApplicationContext(), context.getResources().getText(R.string.seat_bind_failed_sn_incorrect), Toast.LENGTH_SHORT).show();
    }
}
