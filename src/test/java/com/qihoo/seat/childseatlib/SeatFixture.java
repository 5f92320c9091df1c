package com.qihoo.seat.childseatlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.qihoo.drive.PhoneBluetooth;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.standin.SeatStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Test side: the phone's Bluetooth on, fresh seat singletons, and the seat stand-in in range, from
 * a folder made here (MAC 36:03:60:00:00:01, token 0A0B0C0D, SN SH1234567890123456, firmware
 * 1.2.0005, and the state the test gives).
 */
public class SeatFixture {
    public static final String MAC = "36:03:60:00:00:01";

    /** Bluetooth on, fresh seat singletons (BleManager was set up by the app's own start). */
    public static void setUp(final Application app) throws Exception {
        PhoneBluetooth.on(app);
        clear(SeatBleControlManager.class, "instance");
        clear(KidSeatConfigManager.class, "mSeatConfigManager");
        clear(com.qihoo.dr.pojo.MyCameraList.class, "mInstance");
        BleManager.getInstance().destroy();
    }

    /** Drops what the seat screens left in static singletons bound to this test's Application. */
    public static void tearDown() throws Exception {
        BleManager.getInstance().destroy();
        clear(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a second of the phone's clock pass: the seat advertises, links and answers meanwhile. */
    public static void aMoment() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The seat in range, in a new folder whose seat.json holds the given state (a JSON object's keys). */
    public static PhoneBluetooth seat(String state) throws Exception {
        File folder = Files.createTempDirectory("seat").toFile();
        Files.write(new File(folder, "seat.json").toPath(), ("{\"name\":\"360Child-Seat\",\"mac\":\"" + MAC + "\",\"token\":\"0A0B0C0D\","
                + "\"sn\":\"SH1234567890123456\",\"firmware\":\"1.2.0005\",\"state\":{" + state + "}}").getBytes(StandardCharsets.UTF_8));
        return new PhoneBluetooth(new SeatStandIn(folder));
    }

    /** The seat linked the way the seat dialogs link a known one (a scan for its MAC, then connect); it has given its token. */
    public static PhoneBluetooth linked(Activity host, String state) throws Exception {
        final SeatBleControlManager manager = SeatBleControlManager.getInstance(host);
        PhoneBluetooth seat = seat(state);
        manager.searchBLETargetDevice(MAC, new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice device) { manager.connectBleDevice(device); }
            public void onScanFinished(List<BleDevice> list) { }
        });
        aMoment();
        return seat;
    }
}
