package com.qihoo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Base64;

/** The RSA login/payload encryption rests on the codec Base64 pair. */
public class RsaEncryptorTest {

    @Test
    public void base64MatchesTheStandardAndRoundTrips() throws Exception {
        for (int n = 0; n <= 60; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) data[i] = (byte) (i * 37 - 5);
            String text = RsaEncryptor.toBase64(data);
            // Lines of 57 bytes (76 characters), each ended by a line break.
            assertEquals(Base64.getMimeEncoder().encodeToString(data).replace("\r\n", "\n") + (n == 0 ? "" : "\n"),
                    text.replace(System.lineSeparator(), "\n"));
            assertArrayEquals(data, RsaEncryptor.fromBase64(text));
        }
        // A 1024-bit key gives 128 bytes of cipher text.
        assertEquals(128, RsaEncryptor.fromBase64(RsaEncryptor.encryptByPublic("secret")).length);
    }
}
