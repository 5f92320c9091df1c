/*
 * Sends broadcasts that only receivers inside this app's own package can get, and registers or
 * unregisters receivers for a single action. Every method catches any Throwable and logs it
 * instead of throwing, so callers never see a failure.
 */
package com.qihoo.dr.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.Serializable;

public class BroadcastUtils2 {


    public static void sendBroadcastToMyPkg(Context context, String action) {
        try {
            Intent intent = new Intent(action);
            // Restricting the intent to this package keeps other apps' receivers from getting it,
            // even if they listen for the same action.
            intent.setPackage(DeviceUtils2.getPackageName(context));
            context.sendBroadcast(intent);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("BroadcastHelper", "sendBroadcastToMyPkg", ex);
        }
    }

    public static void sendBroadcastWithData(Context context, String action, String data) {
        try {
            Intent intent = new Intent(action);
            // The String and Serializable senders both use the "ARG_DATA" key, so a receiver reads
            // the payload from the same key whichever sender was used.
            intent.putExtra("ARG_DATA", data);
            intent.setPackage(DeviceUtils2.getPackageName(context));
            context.sendBroadcast(intent);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("BroadcastHelper", "sendBroadcastToMyPkg", ex);
        }
    }

    public static void sendBroadcastWithSerializable(Context context, String action, Serializable data) {
        try {
            Intent intent = new Intent(action);
            intent.putExtra("ARG_DATA", data);
            intent.setPackage(DeviceUtils2.getPackageName(context));
            context.sendBroadcast(intent);

            AppLog.warn("BroadcastHelper", "sendBroadcastToMyPkg broadcast = " + action);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("BroadcastHelper", "sendBroadcastToMyPkg", ex);
        }
    }

    public static void registerBroadcast(Context context, String action, BroadcastReceiver receiver) {
        try {
            // Registers for exactly one action with no category or data filters. The receiver must
            // later be passed to unregisterBroadcast with a Context that refers to the same
            // registration.
            context.registerReceiver(receiver, new IntentFilter(action));
        } catch (Throwable ex) {
            AppLog.warnWithTrace("BroadcastHelper", "registerBroadcast", ex);
        }
    }

    public static void unregisterBroadcast(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that was never registered, or was already removed, throws
            // IllegalArgumentException; here it is only logged.
            context.unregisterReceiver(receiver);
        } catch (Throwable ex) {
            AppLog.warnWithTrace("BroadcastHelper", "unregisterBroadcast", ex);
        }
    }

}
