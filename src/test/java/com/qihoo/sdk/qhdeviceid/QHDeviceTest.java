package com.qihoo.sdk.qhdeviceid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E (seat) and the cloud calls: the device id stays the same once made, wherever a copy survives. */
@RunWith(RobolectricTestRunner.class)
public class QHDeviceTest {

    @Test
    public void idIsHashedOnceAndFoundAgainInTheOtherStores() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String id = QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID);
        assertEquals(HashUtil.hash("a1b2"), id);
        assertEquals(32, id.length());

        // The hardware value changes, yet the stored id wins: first the app's own copy...
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertEquals(id, QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));
        // ...then, after the app's data is cleared, the shared copy...
        context.getSharedPreferences("qhdevice", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));
        // ...and without that, the file on shared storage.
        context.getSharedPreferences("qhdevice", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.System.putString(context.getContentResolver(), "qhdevice_AndroidID", null);
        assertEquals(id, QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));
    }
}
