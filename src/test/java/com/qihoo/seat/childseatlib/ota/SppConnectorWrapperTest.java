/*
 * Tests SppConnectorWrapper with a hand-made IConnectorCaller that records each delay it is asked
 * to wait between OTA packets and each write result. The first test needs no device: it checks
 * packet pacing and that sendData fails without a link. The second builds a device from the
 * default adapter, connects, broadcasts a pairing request, and reads the PIN the wrapper set on
 * the device. Both tests end with onDestroy, and the second calls onPause first.
 */
package com.qihoo.seat.childseatlib.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Over classic-BT SPP the OTA packets go out about 100 ms apart; nothing is sent unlinked; a pairing request gets the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SppConnectorWrapperTest {

    @Test
    public void pacesPacketsAndRefusesWritesWithoutLink() {
        final List<Long> delays = new ArrayList<>();
        final List<Boolean> written = new ArrayList<>();
        SppConnectorWrapper connector = new SppConnectorWrapper(RuntimeEnvironment.getApplication(), CALLBACK, caller(null, delays, written));

        // For 30 the wrapper asks to wait 70 ms, the rest of a 100 ms gap. For 150, already past
        // the gap, it asks for 0.
        connector.sendNextPacket(30);
        connector.sendNextPacket(150);
        assertEquals(Long.valueOf(70), delays.get(0));
        assertEquals(Long.valueOf(0), delays.get(1));

        // Without a link the write returns false and onWritten is never called, so written stays
        // empty.
        assertFalse(connector.sendData(new byte[]{(byte) 0x85}));
        assertEquals(0, written.size());
        connector.onDestroy();
    }

    /** The seat asks to pair while the link is being made: the wrapper answers with the PIN 0000. */
    @Test
    public void answersPairingRequestWithPin() {
        BluetoothDevice seat = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("36:03:60:00:00:01");
        SppConnectorWrapper connector = new SppConnectorWrapper(RuntimeEnvironment.getApplication(), CALLBACK, caller(seat, new ArrayList<Long>(), new ArrayList<Boolean>()));
        connector.connect();

        // The broadcast carries no extras; idling the main looper is needed before the PIN can be
        // read from the device's shadow.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("0000".getBytes(), shadowOf(seat).getPin());
        connector.onPause();
        connector.onDestroy();
    }

    /**
     * A no-op callback; these tests look only at what reaches the caller.
     */
    private static final ConnectCallback CALLBACK = new ConnectCallback() {
        public void onReceive(byte[] data) { }
        public void onConnectionStateChanged(boolean connected) { }
    };

    /**
     * Builds the caller. device may be null, while delays and written collect the otaNextDelayed
     * and onWritten calls. Every other method returns a fixed value or does nothing.
     */
    private static IConnectorCaller caller(final BluetoothDevice device, final List<Long> delays, final List<Boolean> written) {
        return new IConnectorCaller() {
            public void onConnecting() { }
            public BluetoothDevice getDevice() { return device; }
            public void onWritten(boolean status) { written.add(status); }
            public int getMtuValue() { return 0; }
            public int getMtuDefault() { return 512; }
            public void otaNextDelayed(long delayMillis) { delays.add(delayMillis); }
            public void setSendMsgFailCount(long failCount) { }
            public boolean isExit() { return false; }
            public void updateInfo(int resId) { }
            public void handleConnectionStateChanged(boolean state) { }
            public void sendCmdDelayed(int cmd, long delay) { }
            public void setMtuValue(int value) { }
        };
    }
}
