/*
 * Saves two cameras through the MyCameraList singleton and clears its static mInstance by
 * reflection to act as a process restart. It removes one camera, restarts again, and reloads the
 * list to check that only the other camera remains. The restarts between steps force each step to
 * work on a list read back from storage instead of one held in memory.
 */
package com.qihoo.dr.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Removing one camera after the app restarts keeps the other saved cameras. */
@RunWith(RobolectricTestRunner.class)
public class MyCameraListTest {

    /** The camera list is kept in a static: a null one stands for a new process. */
    @Before
    @After
    public void restart() throws Exception {
        // mInstance is private and static, so it is set through reflection. With a null value, the
        // next getInstance call builds a new list.
        Field field = MyCameraList.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Only the SSID and serial are set, because removal goes by SSID and lookup by serial.
     */
    private static CameraModel camera(String ssid, String sn) {
        CameraModel camera = new CameraModel();
        camera.setSsid(ssid);
        camera.setSn(sn);
        return camera;
    }

    @Test
    public void removeAfterRestartKeepsOtherCameras() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MyCameraList.getInstance(app).addCamera(camera("CAM_A", "SN_A"), "");
        MyCameraList.getInstance(app).addCamera(camera("CAM_B", "SN_B"), "");

        // Without this restart, the removal would act on the list still in memory instead of one
        // rebuilt from what was saved.
        restart();
        MyCameraList.getInstance(app).removeCamera("CAM_A", "");

        restart();
        MyCameraList list = MyCameraList.getInstance(app);
        // init is called before counting so the fresh instance holds the saved cameras.
        list.init();
        // One of the two cameras is left, and it must be SN_B.
        assertEquals(1, list.getCount());
        assertNotNull(list.findCameraModelBySn("SN_B"));
    }
}
