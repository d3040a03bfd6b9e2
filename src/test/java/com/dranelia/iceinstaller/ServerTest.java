package com.dranelia.iceinstaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.InstallerServer;

/** Runs the server stand-in on the port of the app's base URL setting during each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    InstallerServer server;
    private int port;
    private HttpServer replacement;

    @Before
    public void startServer() throws IOException {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        port = URI.create(baseUrl).getPort();
        server = InstallerServer.start(port, Paths.get("stubs/records.csv"));
    }

    @After
    public void stopServer() {
        server.stop();
        if (replacement != null) {
            replacement.stop(0);
        }
    }

    /** Replaces the stand-in with a server that answers every call with HTTP 200 and this body. */
    void answerEveryCall(String body) throws IOException {
        server.stop();
        replacement = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        replacement.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        replacement.start();
    }

    /** Runs the main looper until the condition holds: server replies arrive on OkHttp's thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
