/*
 * Runs RestHelper against a loopback HttpServer that records the Authorization header and request
 * body and answers 500, then against a port with nothing listening. Both the failed POST and the
 * failed GET must return "", and the POST must carry the stored token and the map as form text.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

/** Callers chain .replace()/.equals() on the reply, so a failed call gives "" (never null). */
@RunWith(RobolectricTestRunner.class)
public class RestHelperTest {

    @Test
    public void failedCallsGiveEmptyTextAndCarryTheToken() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.setString(context, "bearer_token", "tok");
        final String[] seen = new String[2];
        // Port 0 lets the system pick a free port, read back later through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders().getFirst("Authorization");
            // The \A delimiter makes the whole body a single token.
            seen[1] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // A length of -1 sends the 500 with no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("", RestHelper.getInstance().postCall(context, url, Collections.singletonMap("userId", "7")));
            assertEquals("Bearer tok", seen[0]);
            assertEquals("userId=7", seen[1]);
        } finally {
            // In finally, so the server stops even when an assertion fails.
            server.stop(0);
        }
        // Binding and then closing gives a port where nothing listens, so getCall fails at connect
        // time rather than with an HTTP status.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertEquals("", RestHelper.getInstance().getCall(context, "http://127.0.0.1:" + closed.getLocalPort() + "/"));
    }
}
