package com.dordelor.ads;

import android.os.Looper;

import com.dordelor.stub.AdServer;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.robolectric.RuntimeEnvironment;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the ad-server stand-in on a free port of 127.0.0.1 and points `dordelor.ads.url` at it. */
public class AdServerRule extends ExternalResource {
    public AdServer server;

    @Override
    protected void before() throws Throwable {
        server = new AdServer(0);
        // The host app starts Fresco when it starts; the library's views need it.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication());
        System.setProperty("dordelor.ads.url", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("dordelor.ads.url");
        server.stop();
    }

    /** Runs the main looper until the condition holds (network and database work run on threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
