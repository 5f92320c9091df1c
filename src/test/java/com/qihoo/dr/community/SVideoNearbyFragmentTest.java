/*
 * A Robolectric test that builds a phone with location allowed, a last known network fix and one
 * Wi-Fi network in range. It then opens SVideoNearbyFragment and checks that the nearby request
 * carries the fix's coordinates. The @Before method clears the location SDK's static manager so
 * that it is built against this test's application. LocalApi serves an empty nearby reply, and
 * tearDown stops it.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.norbelix.mobile.lbs.location.QHLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;

/** The nearby tab locates the phone and asks for the posts near it. */
@RunWith(RobolectricTestRunner.class)
public class SVideoNearbyFragmentTest {

    /**
     * Stops the request server and drops the shared singletons LocalApi.start set up.
     */
    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
    }

    /** As in a fresh process: the location SDK's manager belongs to this test's phone, not to an earlier test's. */
    @Before
    public void freshLocationManager() throws Exception {
        // Sets the private static field to null through reflection, which drops any manager an
        // earlier test left behind.
        Field instance = QHLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void nearbyAsksWithThePhonesPosition() throws Exception {
        LocalApi api = LocalApi.start();
        // An empty photo list is enough, because only the request is checked.
        api.reply("api.service.example/share_publics/nearby_timeline", "{\"retcode\":0,\"photos\":[]}");
        // The phone: location on and allowed, a last known fix, a Wi-Fi network in range.
        Application app = RuntimeEnvironment.getApplication();
        // Without these grants the fragment has no permission to read a position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location is switched on in the device settings, in high-accuracy mode.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The network provider's last known fix is 31.25, 121.5, the values the request must
        // carry.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        ScanResult ap = new ScanResult();
        ap.SSID = "Cafe";
        ap.BSSID = "24:0a:64:12:34:56";
        ap.level = -60;
        // A single access point is the Wi-Fi scan result the location SDK can read.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(ap));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SVideoNearbyFragment page = new SVideoNearbyFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        // The page is shown as when its tab is opened, and the request is awaited only after this.
        page.setUserVisibleHint(true);

        String request = api.await("GET api.service.example/share_publics/nearby_timeline");
        // Both coordinates must appear in the query exactly as they were set on the fix.
        assertTrue(request, request.contains("lat=31.25") && request.contains("lng=121.5"));
    }
}
