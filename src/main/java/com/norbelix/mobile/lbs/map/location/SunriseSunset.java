package com.norbelix.mobile.lbs.map.location;

import java.util.Date;

/**
 * Sunrise and sunset at a place for the solar day around a moment (sunrise equation, sun's
 * upper limb with refraction at -0.833 degrees). Times are absolute moments.
 */
public class SunriseSunset {
    private static final double J1970 = 2440587.5;
    private static final double J2000 = 2451545.0;
    private static final double RAD = Math.PI / 180;

    private final double lat;
    private final double lng;
    private final Date date;
    private long sunrise;
    private long sunset;
    /** -1: the sun stays down all day, 1: it stays up, 0: it rises and sets. */
    private int polar;
    private long transit;

    /**
     * @param timeZoneOffset hours from UTC of the place; the results are absolute moments, so it
     *                       does not change them
     */
    public SunriseSunset(double lat, double lng, Date date, double timeZoneOffset) {
        this.lat = lat;
        this.lng = lng;
        this.date = date;
        compute(Math.round(toJulian(date.getTime()) - J2000));
    }

    /** Moves the computation to the solar day whose noon lies within 12 hours of the moment. */
    public void adjust() {
        long n = Math.round(toJulian(date.getTime()) - J2000);
        for (int i = 0; i < 2; i++) {
            long diff = date.getTime() - transit;
            if (diff > 43200000L) {
                compute(++n);
            } else if (diff < -43200000L) {
                compute(--n);
            } else {
                break;
            }
        }
    }

    private void compute(long n) {
        double jStar = n - lng / 360.0;
        double m = (357.5291 + 0.98560028 * jStar) % 360;
        double c = 1.9148 * Math.sin(m * RAD) + 0.02 * Math.sin(2 * m * RAD) + 0.0003 * Math.sin(3 * m * RAD);
        double lambda = (m + c + 180 + 102.9372) % 360;
        double jTransit = J2000 + jStar + 0.0053 * Math.sin(m * RAD) - 0.0069 * Math.sin(2 * lambda * RAD);
        double sinDecl = Math.sin(lambda * RAD) * Math.sin(23.4397 * RAD);
        double cosDecl = Math.cos(Math.asin(sinDecl));
        double cosH = (Math.sin(-0.833 * RAD) - Math.sin(lat * RAD) * sinDecl) / (Math.cos(lat * RAD) * cosDecl);
        transit = fromJulian(jTransit);
        if (cosH > 1) {
            polar = -1;
            sunrise = sunset = transit;
        } else if (cosH < -1) {
            polar = 1;
            sunrise = transit - 43200000L;
            sunset = transit + 43200000L;
        } else {
            polar = 0;
            double h = Math.acos(cosH) / RAD / 360.0;
            sunrise = fromJulian(jTransit - h);
            sunset = fromJulian(jTransit + h);
        }
    }

    private static double toJulian(long ms) {
        return ms / 86400000.0 + J1970;
    }

    private static long fromJulian(double j) {
        return Math.round((j - J1970) * 86400000.0);
    }

    public Date getSunrise() {
        return new Date(sunrise);
    }

    public Date getSunset() {
        return new Date(sunset);
    }

    public boolean isDaytime() {
        if (polar != 0) {
            return polar > 0;
        }
        long t = date.getTime();
        return t >= sunrise && t < sunset;
    }
}
