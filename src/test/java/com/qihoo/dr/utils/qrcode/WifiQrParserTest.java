/*
 * Feeds the QR parser both the WIFI: form and the plain form of SSID and PWD lines, reusing one
 * config across calls so each parse is seen to overwrite the earlier fields; a plain code with no
 * newline is refused.
 */
package com.qihoo.dr.utils.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera's Wi-Fi QR code gives the network to join. */
@RunWith(RobolectricTestRunner.class)
public class WifiQrParserTest {

    @Test
    public void readsWifiFormAndPlainForm() {
        WifiConfig config = new WifiConfig();
        // The backslash escapes the semicolon, so the SSID reads cam;1 rather than stopping at
        // cam.
        assertTrue(WifiQrParser.parseWifiQr("WIFI:S:cam\\;1;T:WPA;P:secret;H:true", config));
        assertEquals("cam;1", config.ssid);
        assertEquals("secret", config.password);
        assertTrue(config.hidden);

        // Though P: is given, the reused config's password comes back empty from this form, which
        // has no T: field.
        assertTrue(WifiQrParser.parseWifiQr("WIFI:S:open;P:ignored;;", config));
        assertEquals("", config.password);

        assertTrue(WifiQrParser.parseWifiQr("SSID:home\nPWD:abc", config));
        assertEquals("home", config.ssid);
        assertEquals("abc", config.password);
        assertFalse(WifiQrParser.parseWifiQr("SSID:no-newline", config));
    }

    /** An open camera's plain code has no PWD: line, so its password is empty. */
    @Test
    public void plainFormWithoutPasswordIsOpen() {
        WifiConfig config = new WifiConfig();
        assertTrue(WifiQrParser.parseWifiQr("SSID:cam\n", config));
        assertEquals("cam", config.ssid);
        assertEquals("", config.password);
    }
}
