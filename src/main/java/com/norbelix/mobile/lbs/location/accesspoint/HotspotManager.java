/*
 * Collects a snapshot of the radio environment for location requests. The constructor gets the
 * system services and creates the cell and Wi-Fi scanners. start reads the device and verification
 * ids and starts both scanners, and getHotspotInfo starts them lazily if needed. getHotspotInfo
 * triggers scans and waits briefly for cell data, then fills a LocationParam with cells, Wi-Fi, a
 * recent GPS fix, network type, the cached local IPv4 address and caller identity, and
 * getHotspotInfoString turns that snapshot into a query string.
 */
package com.norbelix.mobile.lbs.location.accesspoint;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HotspotManager {
    private Context context;
    private CellScanner cellScanner;
    private WifiScanner wifiScanner;
    private TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private String deviceId;
    private String verifyId;
    private String localIpv4Address;
    /**
     * Elapsed-realtime milliseconds of the last completed address lookup, 0 until then.
     */
    private long lastIpLookupTime = 0;
    /**
     * Set only after both scanners start without throwing, so a failed start is retried by the
     * next checkStarted.
     */
    private boolean started = false;
    /**
     * Copied into every snapshot as it stands, and callers assign it directly.
     */
    public String userId;
    private String packageName;

    public HotspotManager(Context context) {
        this.context = context;
        cellScanner = new CellScanner(context);
        wifiScanner = new WifiScanner(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        packageName = context.getPackageName();
    }

    public void start() {
        if (started) {
            return;
        }
        // A failure here only leaves deviceId null, and the scanners still start.
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            verifyId = DeviceUtils.getVerifyId(context);
            cellScanner.start();
            wifiScanner.start();

            started = true;
            if (Util.isDebug)
                Util.d("HotspotManager start");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears started, so a later getHotspotInfo restarts both scanners and rereads the ids.
     */
    public void stop() {
        cellScanner.stop();
        wifiScanner.stop();

        started = false;
        if (Util.isDebug)
            Util.d("HotspotManager stop");
    }

    public int getMcc() {
        return cellScanner.getMcc();
    }

    private void checkStarted() {
        if (!started)
            start();
    }

    public boolean isNetAvailable() {
        if (connectivityManager == null)
            return false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null)
            return false;
        if (info.isAvailable())
            return true;

        return false;
    }

    public String getHotspotInfoString(boolean isNetOk) {
        return getHotspotInfoString(isNetOk, false);
    }

    public String getHotspotInfoString(boolean isNetOk, boolean cellOnly) {
        try {
            // Wi-Fi is not scanned when cellOnly is set, and a snapshot with no cells and no Wi-Fi
            // yields null.
            LocationParam wrapper = new LocationParam();
            getHotspotInfo(wrapper, true, true, cellOnly);
            if (wrapper.isValid() == false) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            // Cell-only output is just "&bt=" followed by each cell's getLocationInfo joined with
            // "+", without the version, time and id parameters.
            if (cellOnly) {
                if (wrapper.cell != null) {
                    int count = wrapper.cell.size();
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            sb.append("&bt=");
                            sb.append(wrapper.cell.get(i).getLocationInfo());
                        } else {
                            sb.append("+");
                            sb.append(wrapper.cell.get(i).getLocationInfo());
                        }
                    }
                }
            } else {
                wrapper.toRequestString(sb, isNetOk, "+");
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the age of a fix in milliseconds. From API 17 it compares elapsed-realtime clocks,
     * so a current time of 20000 ms and a fix at 15000000000 ns give 5000, unaffected by
     * wall-clock changes. Older systems subtract the fix's wall-clock time instead.
     */
    public static long getLocationElapsed(Location location) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return SystemClock.elapsedRealtime()
                    - (location.getElapsedRealtimeNanos() / Util.MILLI_TO_NANO);
        } else {
            return System.currentTimeMillis() - location.getTime();
        }
    }

    public Location getRecentGpsLocation() {
        final long maxElapsed = 10 * 1000;

        try {
            Location result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (result == null) {
                return null;
            }

            // Accuracy is in metres, and a fix without an accuracy value is not filtered here.
            if (result.hasAccuracy() && result.getAccuracy() > 10000) {
                // 精度太差,这样的数据没有参考意义
                if (Util.isDebug)
                    Util.d("discard gps result:" + result + ",Accuracy="
                            + result.getAccuracy());
                return null;
            }

            // Only fixes younger than 10 seconds are returned, and older ones fall through to
            // null.
            if (getLocationElapsed(result) < maxElapsed) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean getHotspotInfo(LocationParam wrapper) {
        return getHotspotInfo(wrapper, true, true, false);
    }

    /**
     * filterNotConnected is passed to both scanners' getHotspots, and includeGps adds the last GPS
     * fix. The result is wrapper.isValid(), or false after any exception, which may leave the
     * wrapper partly filled.
     */
    public boolean getHotspotInfo(LocationParam wrapper, boolean filterNotConnected,
            boolean includeGps, boolean cellOnly) {
        checkStarted();

        try {
            cellScanner.scanIfDue();
            if (cellOnly == false) {
                wifiScanner.scanIfDue();
            }

            wrapper.timeStamp = SystemClock.elapsedRealtime();
            wrapper.deviceId = deviceId;
            wrapper.verifyId = verifyId;

            // Polls isCellReady up to five times with 100 ms sleeps, so the calling thread may
            // block for about half a second before it goes on with whatever cells the scanner has.
            int waitCount = 0;
            while (true) {
                if (cellScanner.isCellReady()) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is logged and swallowed, so the loop keeps counting instead of
                    // exiting early.
                    e.printStackTrace();
                }

                waitCount++;
                if (waitCount > 4) {
                    break;
                }
            }

            // When cellOnly is set, the wrapper's Wi-Fi fields keep whatever values they already
            // had.
            wrapper.cell = cellScanner.getHotspots(filterNotConnected);
            wrapper.connectedCell = cellScanner.getCurrentHotspot();
            if (cellOnly == false) {
                wrapper.wifi = wifiScanner.getHotspots(filterNotConnected);
                wrapper.connectedWifi = wifiScanner.getCurrentHotspot();
            }

            if (includeGps) {
                wrapper.gps = getRecentGpsLocation();
            }

            wrapper.netType = cellScanner.getNetworkType();
            wrapper.ipAddress = getIpv4Address();
            wrapper.packageName = packageName;
            wrapper.userId = userId;

            return wrapper.isValid();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Lookups are cached for 30 seconds of elapsed realtime. Because lastIpLookupTime starts at 0,
     * a call within the first 30 seconds after boot returns null without looking up.
     */
    private String getIpv4Address() {
        try {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastIpLookupTime > 30 * 1000) {
                try {
                    localIpv4Address = getLocalIpv4Address();
                    // A null result, meaning no address was found, is cached for 30 seconds like
                    // any other result.
                    lastIpLookupTime = currentTime;
                } catch (SocketException e) {
                    e.printStackTrace();
                    localIpv4Address = null;
                }

                if (Util.isDebug)
                    Util.d("local server ip:" + localIpv4Address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return localIpv4Address;
    }

    private String getLocalIpv4Address() throws SocketException {
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                .hasMoreElements();) {
            NetworkInterface intf = en.nextElement();

            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                    .hasMoreElements();) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                // Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
                // addresses are skipped, and null means none was found.
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                    return inetAddress.getHostAddress().toString();
                }
            }
        }
        return null;
    }
}
