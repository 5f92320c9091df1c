/*
 * Creates CellularTransportNetService under Robolectric and follows its network callback through
 * the service's life: one callback registered on create, a success broadcast once a network
 * becomes available, a binder from onBind, and no callback left after destroy.
 */
package com.qihoo.dr.DualNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;

/** While bound, the service holds a cellular network for its process and announces it. */
@RunWith(RobolectricTestRunner.class)
public class CellularTransportNetServiceTest {

    @Test
    public void holdsCellularNetworkWhileItLives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ServiceController<CellularTransportNetService> controller =
                Robolectric.buildService(CellularTransportNetService.class).create();
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());

        // A shadow-built Network for the callback to receive.
        Network cellular = ShadowNetwork.newInstance(7);
        // The single registered callback is invoked directly, as the system would when the network
        // comes up.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(cellular);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so earlier broadcasts do not affect the result.
        assertEquals("com.qihoo.dr.BROADCAST_CELLULAR_TRANSPORT_NET_SERVICE_SUCCESS",
                sent.get(sent.size() - 1).getAction());

        // Asked for a camera's event videos while no camera is connected, the binder answers null.
        IBaseNetServiceBinder binder = IBaseNetServiceBinder.Stub.asInterface(
                controller.get().onBind(new Intent(app, CellularTransportNetService.class)));
        assertNull(binder.getCarEmergencyVideoList("event", 1, 20));

        controller.destroy();
        // Destroying the service must unregister the callback.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
