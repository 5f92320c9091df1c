package com.qihoo.seat.childseatlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Seat command frames and the setting labels behind them (E3, E4, E5). */
@RunWith(RobolectricTestRunner.class)
public class KidSeatCommandUtilTest {
    private static final String TOKEN = "0A0B0C0D";

    @Before
    public void setUp() throws Exception {
        SeatPeer.setUp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        SeatPeer.tearDown();
    }

    private static String hex(byte[] frame) {
        return KidSeatConvertUtil.bytesToHexString(frame);
    }

    @Test
    public void framesCountCommandTokenAndPayload() {
        // Length, command, token, payload, CRC8 over length..payload, tail.
        assertEquals("AA05420A0B0C0DEB55", hex(KidSeatCommandUtil.getWindLevel(TOKEN)));
        assertEquals("AA07430A0B0C0D00030F55", hex(KidSeatCommandUtil.setCurrentWindLevel(TOKEN, "03")));
        assertEquals("AA07470A0B0C0D00014755", hex(KidSeatCommandUtil.setCurrentLightLevel(TOKEN, "01")));
        assertEquals("AA084E0A0B0C0D010203BA55", hex(KidSeatCommandUtil.setLightColorCommand(TOKEN, "010203")));
        assertEquals("AA08490A0B0C0D0100014755", hex(KidSeatCommandUtil.setNextMusic(TOKEN)));
        assertEquals(hex(KidSeatCommandUtil.getSleepMode(TOKEN)), hex(KidSeatCommandUtil.getSleepModeCommand(TOKEN)));
    }

    @Test
    public void settingLabelsMapToLevels() {
        String close = RuntimeEnvironment.getApplication().getString(R.string.seat_setting_option_close);
        assertEquals("00", KidSeatCommandUtil.covertCommand(close.toUpperCase()));
        assertEquals("03", KidSeatCommandUtil.covertCommand("3"));
        assertNull(KidSeatCommandUtil.covertCommand("Auto"));
        // Wind has Auto below level 1, so every wind label sits one code higher.
        assertEquals("01", KidSeatCommandUtil.covertWindCommand("Auto"));
        assertEquals("04", KidSeatCommandUtil.covertWindCommand("3"));
        assertNull(KidSeatCommandUtil.covertWindCommand("4"));
        assertEquals("Auto", KidSeatCommandUtil.covertToWindDisplayCommand("01"));
        assertEquals("3", KidSeatCommandUtil.covertToWindDisplayCommand("04"));
        assertEquals("2", KidSeatCommandUtil.covertToDisplayCommand("02"));
        assertEquals(close, KidSeatCommandUtil.covertToDisplayCommand("00"));
    }
}
