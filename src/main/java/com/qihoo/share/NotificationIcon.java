/*
 * Maps each notification use to a drawable resource ID from com.qihoo.drive.R, so callers get icon
 * IDs from one place instead of naming the resources directly.
 */
package com.qihoo.share;

import com.qihoo.drive.R;

public class NotificationIcon {


    public static int getIcLauncher() {
        return R.drawable.app_icon;
    }

    public static int getNotificationVideoMsgIcon() {
        return R.drawable.u_notofication_videomsg;
    }

    public static int getNotificationHomeGuardIcon() {
        return R.drawable.u_notofication_homeguard;
    }

    public static int getNotificationBabyCryIcon() {
        return R.drawable.u_notofication_babycry;
    }

    public static int getNotificationNoiseIcon() {
        return R.drawable.u_notofication_noise;
    }

    public static int getNotificationCameraIcon() {
        return R.drawable.u_notofication_camera;
    }

    public static int getLiveIcon() {
        return R.drawable.u_notofication_live;
    }

    /**
     * Returns u_notofication_live_transport, a different drawable from the one getLiveIcon
     * returns.
     */
    public static int getLiveWhiteIcon() {
        return R.drawable.u_notofication_live_transport;
    }
}
