/*
 * Encrypts a login JSON with KidSmartEncryptionManager, wraps it in a reply, and checks that
 * KidSmartRestoreManager recovers the token from it. It then changes the stored device qid and
 * shows that the same ciphertext no longer decrypts.
 */
package com.qihoo.seat.kidnetlib.httputils.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.qihoo.seat.kidnetlib.httputils.parser.KidSmartLoginItem;
import com.qihoo.seat.kidutilslib.manager.KidSmartConfigManager;
import com.qihoo.seat.kidutilslib.manager.KidSmartEncryptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The kid-smart login reply carries its data AES-encrypted under a key from the stored qid. */
@RunWith(RobolectricTestRunner.class)
public class KidSmartRestoreManagerTest {

    @Test
    public void decryptsLoginContentAndRejectsForeignKey() {
        Application app = RuntimeEnvironment.getApplication();
        KidSmartEncryptionManager encryption = new KidSmartEncryptionManager(app);
        String content = encryption.getEncryptedContent("{\"time\":60,\"push_key\":\"pk\",\"token\":\"tk\"}");
        String reply = "{\"errcode\":0,\"message\":\"ok\",\"content\":\"" + content + "\"}";

        // The token from the encrypted JSON comes back through the parsed reply.
        KidSmartLoginItem item = new KidSmartRestoreManager(app).getKidSmartLoginItem(reply);
        assertEquals("tk", item.getData().getToken());

        // Content encrypted for another qid does not decrypt.
        KidSmartConfigManager.getInstance(app).setDeviceQid("other");
        // The same encryption instance is used, so the qid is read at decryption time; the other
        // qid gives null rather than an exception.
        assertNull(encryption.getDecryptedContent(content));
    }
}
