package com.norbelix.mobile.lbs.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;

/** The map's day/night switch without a light sensor rests on sunrise and sunset at the fix. */
public class SunriseSunsetTest {
    private static final long JUNE_21_2024_UTC = 1718928000000L;
    private static final long HOUR = 3600000L;

    @Test
    public void dayAndNightAtBeijing() {
        SunriseSunset noon = new SunriseSunset(39.9, 116.4, new Date(JUNE_21_2024_UTC + 4 * HOUR), 0);
        noon.adjust();
        assertTrue(noon.isDaytime());
        // Sunrise about 04:46 local (20:46 UTC the day before), sunset about 19:46 local.
        assertEquals(JUNE_21_2024_UTC - 3 * HOUR - 14 * 60000L, noon.getSunrise().getTime(), 10 * 60000L);
        assertEquals(JUNE_21_2024_UTC + 11 * HOUR + 46 * 60000L, noon.getSunset().getTime(), 10 * 60000L);

        SunriseSunset midnight = new SunriseSunset(39.9, 116.4, new Date(JUNE_21_2024_UTC + 16 * HOUR), 0);
        midnight.adjust();
        assertFalse(midnight.isDaytime());

        // Polar day and polar night.
        SunriseSunset north = new SunriseSunset(80, 0, new Date(JUNE_21_2024_UTC), 0);
        assertTrue(north.isDaytime());
        SunriseSunset south = new SunriseSunset(-80, 0, new Date(JUNE_21_2024_UTC + 12 * HOUR), 0);
        assertFalse(south.isDaytime());
    }
}
