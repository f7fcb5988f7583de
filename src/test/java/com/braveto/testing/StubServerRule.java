package com.braveto.testing;

import java.io.File;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import com.braveto.w22.utils.PrefUtils;

import stubserver.StubServer;

/** Starts the server stand-in once for the test JVM (so its port stays the same) and points the app's setting at it. */
public class StubServerRule extends ExternalResource {

    private static StubServer server;

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0, new File("stubs/server/files"));
        }
        return server;
    }

    @Override
    protected void before() throws Throwable {
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "server_url",
                "http://127.0.0.1:" + server().port() + "/");
    }
}
