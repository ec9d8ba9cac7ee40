package com.mirarix.imagesearch.download;

import android.os.Looper;

import com.mirarix.imagesearch.download.Activity.MainActivity;
import com.mirarix.imagesearch.download.Model.SearchOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import searchstub.SearchService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test class against the stand-in search service on a free port, reached through the
 * JVM's proxy setting as the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {
    static HttpServer server;

    @BeforeClass
    public static void startService() throws Exception {
        // The README's start passes the address of a service started by hand.
        if (System.getProperty("http.proxyPort") != null)
            return;
        server = SearchService.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopService() {
        if (server == null)
            return;
        server.stop(0);
        server = null;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void resetOptions() {
        MainActivity.options = new SearchOptions();
    }

    /**
     * Lets the main looper run until the condition holds; background work goes on meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
