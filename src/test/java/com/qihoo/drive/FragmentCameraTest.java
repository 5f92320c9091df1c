package com.qihoo.drive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.CameraModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B12: the camera page opens the remote panel instead of a Wi-Fi connect. */
@RunWith(RobolectricTestRunner.class)
public class FragmentCameraTest {
    /** The support library's LocalBroadcastManager outlives the test's application: drop it. */
    @After
    public void resetBroadcastManager() throws Exception {
        java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void remotePanelOnlyForBoundIntelligenceDevice() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(FragmentCamera.isJ701CanRemote(context, null));

        CameraAP ap = new CameraAP();
        ap.setDevType(CameraModel.DEV_TYPE_INTELLIGENCE);
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.BINDED));
        assertTrue(FragmentCamera.isJ701CanRemote(context, ap));
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.NEED_REBIND));
        assertTrue(FragmentCamera.isJ701CanRemote(context, ap));
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.NO_BIND));
        assertFalse(FragmentCamera.isJ701CanRemote(context, ap));

        // a plain Wi-Fi camera is never reached through the server, bound or not
        ap.setDevType(CameraModel.DEV_TYPE_NORMAL);
        ap.setBindState(new CameraModel.BindState(CameraModel.BindState.BINDED));
        assertFalse(FragmentCamera.isJ701CanRemote(context, ap));
    }
}
