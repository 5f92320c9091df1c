package com.norbelix.mobile.lbs.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.norbelix.mobile.lbs.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Area F (B14 tracks): a GPS fix is snapped to the road through the map-matching host. */
@RunWith(RobolectricTestRunner.class)
public class MapMatchTest {
    private final Object[] result = new Object[2];

    @Test
    public void snapsToTheRoadAndReportsBadReplies() throws Exception {
        final int[] status = {200};
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mm", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "{\"status\":1,\"match_point\":\"116.5,39.9\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(status[0], body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            MapMatch.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/mm?";
            Location fix = new Location("gps");
            fix.setLatitude(39.89);
            fix.setLongitude(116.49);
            fix.setTime(1500000000123L);

            match(fix);
            // The fix goes out as "lng,lat" with the time in seconds; the reply is "lng,lat" too.
            assertTrue(query[0], query[0].contains("position=116.49,39.89") && query[0].contains("time_stamp=1500000000"));
            assertEquals(0, result[1]);
            assertEquals(39.9, ((LatLng) result[0]).latitude, 1e-9);
            assertEquals(116.5, ((LatLng) result[0]).longitude, 1e-9);

            status[0] = 500;
            match(fix);
            assertNull(result[0]);
            assertEquals(2, result[1]);
        } finally {
            server.stop(0);
        }
    }

    private void match(Location fix) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        new MapMatch(RuntimeEnvironment.getApplication(), new MapMatch.MapMatchListener() {
            @Override
            public void onCompleted(LatLng location, int returnCode) {
                result[0] = location;
                result[1] = returnCode;
                done.countDown();
            }
        }).match(fix);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
