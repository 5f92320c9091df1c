package com.qihoo.seat.childseatlib.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.bluetooth.BluetoothDevice;

import com.qihoo.seat.childseatlib.ota.callback.ConnectCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Over classic-BT SPP the OTA packets go out about 100 ms apart; nothing is sent unlinked. */
@RunWith(RobolectricTestRunner.class)
public class SppConnectorWrapperTest {

    @Test
    public void pacesPacketsAndRefusesWritesWithoutLink() {
        final List<Long> delays = new ArrayList<>();
        final List<Boolean> written = new ArrayList<>();
        IConnectorCaller caller = new IConnectorCaller() {
            public void onConnecting() { }
            public BluetoothDevice getDevice() { return null; }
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
        ConnectCallback callback = new ConnectCallback() {
            public void onReceive(byte[] data) { }
            public void onConnectionStateChanged(boolean connected) { }
        };
        SppConnectorWrapper connector = new SppConnectorWrapper(RuntimeEnvironment.getApplication(), callback, caller);

        connector.sendNextPacket(30);
        connector.sendNextPacket(150);
        assertEquals(Long.valueOf(70), delays.get(0));
        assertEquals(Long.valueOf(0), delays.get(1));

        assertFalse(connector.sendData(new byte[]{(byte) 0x85}));
        assertEquals(0, written.size());
        connector.onDestroy();
    }
}
