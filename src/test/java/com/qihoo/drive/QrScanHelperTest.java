/*
 * Tests QrScanHelper and the WiFiCaptureActivity it starts. Each test builds a bare Activity as
 * host, calls startScan or scanWithSsid, takes the capture intent from the host's started
 * activities, builds the capture page from it, and feeds decoded text into handleDecode. Web links
 * open DrAccount.WebViewActivity. The account's "Q" extra is added only for hosts in the app's own
 * domain, and only once someone is signed in. Wi-Fi codes for a camera network reach the listener
 * as a CameraAP after sign-in. Because the account manager is a static singleton, it is reset by
 * reflection around every test, and signIn fakes a login followed by its broadcast.
 */
package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo360.accounts.SignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A scanned web link opens the web page; a camera Wi-Fi code gives the camera AP to join. */
@RunWith(RobolectricTestRunner.class)
public class QrScanHelperTest {

    // The account wrapper is a process-wide singleton; each test has its own application.
    @Before
    @After
    public void dropAccountOfOtherApplications() throws Exception {
        // Sets the private static "instance" field to null by reflection, so the next init binds
        // to the current test's application.
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void signedOutAccount() {
        DrAccount.AccountManager.init(RuntimeEnvironment.getApplication());
    }

    private static void signIn(Activity host) {
        // A fake user whose q value "qq" is what the app's own pages later receive as the "Q"
        // extra.
        SignInService.User user = new SignInService.User();
        user.qid = "42";
        user.q = "qq";
        user.t = "tt";
        new SignInService(host).signIn(user);
        BroadcastUtils.sendLoginBroadcast(host, "42");
        // Running the main looper delivers the login broadcast, which lets any work held back for
        // sign-in complete before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedLinkOpensPageAndCameraWifiCodeGivesAp() throws Exception {
        signedOutAccount();
        // Camera permission is granted up front, so startScan goes straight to the capture page
        // instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QrScanHelper helper = new QrScanHelper(host);
        final List<CameraAP> aps = new ArrayList<>();
        helper.setListener(new QrScanHelper.QrScanListener() {
            @Override
            public void onApResult(CameraAP ap) {
                aps.add(ap);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onPasswordRequired(String ssid) {
            }
        });

        helper.startScan();
        Intent capture = shadowOf(host).getNextStartedActivity();
        assertEquals(WiFiCaptureActivity.class.getName(), capture.getComponent().getClassName());
        WiFiCaptureActivity page = Robolectric.buildActivity(WiFiCaptureActivity.class, capture).setup().get();

        // The decoded link contains a space, and the page opened must have it removed: ".../a b"
        // becomes ".../ab".
        page.handleDecode("https://www.example.com/a b");
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(DrAccount.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/ab", web.getStringExtra("url"));
        // No "Q" extra is sent to an outside host, and the capture page finishes after handing the
        // link on.
        assertNull(web.getStringExtra("Q"));
        assertTrue(page.isFinishing());

        // Not a camera's network: ignored. A camera's network: its AP, after signing in.
        WiFiCaptureActivity page2 = Robolectric.buildActivity(WiFiCaptureActivity.class, capture).setup().get();
        page2.handleDecode("WIFI:S:HomeNet;T:WPA;P:pw;;");
        shadowOf(Looper.getMainLooper()).idle();
        // A Wi-Fi code for a network that is not a camera's gives the listener nothing.
        assertEquals(0, aps.size());
        page2.handleDecode("WIFI:S:360CAR-ab12;T:WPA;P:12345678;;");
        shadowOf(Looper.getMainLooper()).idle();
        // A camera network's code while signed out is held back: no AP arrives until after signIn.
        assertEquals(0, aps.size());
        signIn(host);
        assertEquals(1, aps.size());
        assertEquals("360CAR-ab12", aps.get(0).getSSID());
        // The AP carries the SSID and password taken from the code's S and P fields.
        assertEquals("12345678", aps.get(0).getPassword());
    }

    @Test
    public void accountCookiesGoOnlyToTheAppsOwnPages() throws Exception {
        signedOutAccount();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QrScanHelper helper = new QrScanHelper(host);
        helper.startScan();
        Intent capture = shadowOf(host).getNextStartedActivity();

        // A move-car sticker needs a signed-in user: the page opens after the login.
        Robolectric.buildActivity(WiFiCaptureActivity.class, capture).setup().get()
                .handleDecode("https://m.drivecam.example/h5/movecar/index.html?c=1");
        shadowOf(Looper.getMainLooper()).idle();
        // While signed out, nothing is started for the move-car link; it waits for the login.
        assertNull(shadowOf(host).getNextStartedActivity());
        signIn(host);
        Intent moveCar = shadowOf(host).getNextStartedActivity();
        assertEquals("https://m.drivecam.example/h5/movecar/index.html?c=1", moveCar.getStringExtra("url"));
        // After sign-in, the held link opens with the user's q value as the "Q" extra.
        assertEquals("qq", moveCar.getStringExtra("Q"));

        // A host that only starts with the app's domain gets no cookies.
        Robolectric.buildActivity(WiFiCaptureActivity.class, capture).setup().get()
                .handleDecode("https://drivecam.example.other.example/h5/movecar/");
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(host).getNextStartedActivity();
        assertEquals("https://drivecam.example.other.example/h5/movecar/", other.getStringExtra("url"));
        // This host begins with the app's domain but is not under it, so the page opens without
        // the "Q" extra.
        assertNull(other.getStringExtra("Q"));
    }

    @Test
    public void explainsOnceThenScansForTheCameraAndOffersManualPassword() {
        // Neither signedOutAccount nor signIn is called here; the reflection reset above still
        // clears any account left by earlier tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QrScanHelper helper = new QrScanHelper(host);
        final List<String> passwordAsked = new ArrayList<>();
        helper.setListener(new QrScanHelper.QrScanListener() {
            @Override
            public void onApResult(CameraAP ap) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onPasswordRequired(String ssid) {
                passwordAsked.add(ssid);
            }
        });

        // The first scan for a camera explains the scan first.
        helper.scanWithSsid("360CAR-ab12");
        // The first scan for a given SSID shows the explanation dialog instead of starting the
        // capture page.
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain instanceof QrScanDialog);
        explain.findViewById(R.id.btn_ok).performClick();
        Intent capture = shadowOf(host).getNextStartedActivity();
        // Confirming the dialog starts capture with the SSID as an extra, and the dialog is
        // dismissed.
        assertEquals("360CAR-ab12", capture.getStringExtra("SSID"));
        assertFalse(explain.isShowing());

        // Later scans go straight to the camera; typing the password instead hands the SSID back.
        helper.scanWithSsid("360CAR-ab12");
        // A second scan for the same SSID starts capture directly, with no dialog.
        capture = shadowOf(host).getNextStartedActivity();
        WiFiCaptureActivity page = Robolectric.buildActivity(WiFiCaptureActivity.class, capture).setup().get();
        page.findViewById(R.id.input_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, passwordAsked.size());
        assertEquals("360CAR-ab12", passwordAsked.get(0));
        // Choosing to type the password hands the SSID to onPasswordRequired once and finishes the
        // capture page.
        assertTrue(page.isFinishing());
    }
}
