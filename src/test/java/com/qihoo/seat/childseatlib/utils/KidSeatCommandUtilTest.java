/*
 * Checks KidSeatCommandUtil's mapping between setting labels and two-digit command codes, in both
 * directions. Ordinary settings map the close label to 00 and numbers to their own two-digit code.
 * Wind codes sit one higher because Auto takes 01, and 4 has no wind code. Labels outside a
 * mapping give null.
 */
package com.qihoo.seat.childseatlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.SeatFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seat setting labels and the command levels behind them. */
@RunWith(RobolectricTestRunner.class)
public class KidSeatCommandUtilTest {
    @Before
    public void setUp() throws Exception {
        SeatFixture.setUp(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        SeatFixture.tearDown();
    }

    @Test
    public void settingLabelsMapToLevels() {
        String close = RuntimeEnvironment.getApplication().getString(R.string.seat_setting_option_close);
        // The upper-cased close label still maps to 00.
        assertEquals("00", KidSeatCommandUtil.covertCommand(close.toUpperCase()));
        assertEquals("03", KidSeatCommandUtil.covertCommand("3"));
        // Auto exists only for wind, so the plain mapping returns null.
        assertNull(KidSeatCommandUtil.covertCommand("Auto"));
        // Wind has Auto below level 1, so every wind label sits one code higher.
        assertEquals("01", KidSeatCommandUtil.covertWindCommand("Auto"));
        assertEquals("04", KidSeatCommandUtil.covertWindCommand("3"));
        assertNull(KidSeatCommandUtil.covertWindCommand("4"));
        assertEquals("Auto", KidSeatCommandUtil.covertToWindDisplayCommand("01"));
        assertEquals("3", KidSeatCommandUtil.covertToWindDisplayCommand("04"));
        assertEquals("2", KidSeatCommandUtil.covertToDisplayCommand("02"));
        // The reverse mapping gives back the original close label, not the upper-cased one.
        assertEquals(close, KidSeatCommandUtil.covertToDisplayCommand("00"));
    }
}
