/*
 * Runs a local HTTP server as the geocoder host, points HttpGeocoder.baseUrl at it, and checks
 * what Geocoder.getFromLocation sends and how it turns replies into addresses. The handler records
 * each request's query and answers with the current reply, so every call sees the reply set just
 * before it. The server starts before each test and stops after it.
 */
package com.norbelix.mobile.lbs.geocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/** A position becomes an address with nearby POIs through the geocoder host. */
@RunWith(RobolectricTestRunner.class)
public class GeocoderTest {
    private HttpServer server;
    /**
     * Body of every answer; it must be set before a request arrives.
     */
    private String reply;
    /**
     * Query string of the latest request, read by the assertions after the call returns.
     */
    private String query;

    @Before
    public void startHost() throws IOException {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rgeo", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = reply.getBytes("UTF-8");
            // The body's length is known, so it goes out as a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // The static field makes every Geocoder built afterwards use this host; the port is known
        // only once the server is bound.
        HttpGeocoder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopHost() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void reverseGeocodesWithPoisAndReportsFailures() throws IOException {
        reply = "{\"status\":1,\"regeocode\":{\"formatted_address\":\"1 Main St\","
                + "\"addressComponent\":{\"city\":\"Beijing\",\"city_name\":\"Beijing City\"},"
                + "\"pois\":[{\"id\":\"p1\",\"name\":\"Cafe\",\"address\":\"2 Main St\",\"x\":116.4,\"y\":39.9}]}}";
        Geocoder geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        // Latitude comes first and longitude second; 4 is the number of POIs asked for.
        List<Geocoder.QHAddress> list = geocoder.getFromLocation(39.9, 116.4, 4);
        // The host takes longitude as x and latitude as y.
        assertTrue(query, query.contains("x=116.4") && query.contains("y=39.9") && query.contains("poi_num=4"));
        assertEquals(1, list.size());
        assertEquals("1 Main St", list.get(0).getFormatedAddress());
        // The reply has both city and city_name, and the name expected is city_name's.
        assertEquals("Beijing City", list.get(0).getCityName());
        // The reply gives no position for the address, so the latitude expected is the one asked
        // for.
        assertEquals(39.9, list.get(0).getLatitude(), 1e-9);
        Geocoder.PoiInfo poi = list.get(0).getPois().get(0);
        assertEquals("Cafe", poi.name);
        // A POI's x carries the longitude.
        assertEquals(116.4, poi.x, 1e-9);

        // A reply without an address is an empty list; a refused request throws.
        reply = "{\"status\":1}";
        assertTrue(geocoder.getFromLocation(39.9, 116.4, 4).isEmpty());
        // Status 0 must be turned into an IOException, while status 1 without regeocode is only an
        // empty result.
        reply = "{\"status\":0}";
        try {
            geocoder.getFromLocation(39.9, 116.4, 4);
            fail();
        } catch (IOException expected) {
        }
    }
}
