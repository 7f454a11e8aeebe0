package com.dordelor.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dordelor.ads.appopen.AppOpenAdActivity;
import com.dordelor.ads.appopen.ParthAppOpenAd;
import com.dordelor.stub.AdServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppOpenAdTest {
    @Rule
    public AdServerRule ads = new AdServerRule();

    @Test
    public void appOpenAdLoadsShowsAndLogsItsImpression() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object> result = new AtomicReference<>();
        ParthAppOpenAd.loadAppOpenAd(null, host, "appopen", new AdRequest(host), 1, new ParthAppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(ParthAppOpenAd ad) {
                result.set(ad);
            }

            @Override
            public void onAdFailed(String error) {
                result.set(error);
            }
        }, new JSONObject());
        AdServerRule.await(() -> result.get() != null);
        assertTrue("loaded: " + result.get(), result.get() instanceof ParthAppOpenAd);

        ((ParthAppOpenAd) result.get()).show(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AppOpenAdActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AppOpenAdActivity.class, started).setup().get();
        assertNotNull(screen.findViewById(R.id.a));

        AdServerRule.await(() -> !ads.server.logs().isEmpty());
        JSONObject log = ads.server.logs().get(0);
        assertEquals(2, log.getInt("type"));
        assertEquals(AdServer.campaignId("appopen"), log.getInt("cmpgn_id"));
    }

    @Test
    @Config(application = one.cricket.app.StartApplication.class)
    public void theAppShowsItsAppOpenAdWhenItComesBackToTheForeground() throws Exception {
        // the app's AppOpenManager, on the process lifecycle: its first start loads the app-open unit
        List<String> fetched = Collections.synchronizedList(new ArrayList<>());
        MySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestFinishedListener(r -> fetched.add(r.getUrl()));
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        AdServerRule.await(() -> fetched.contains(ads.server.url() + "media/anim.json"));
        String unit = ads.server.requests().get(0).getJSONArray("adArray").getJSONObject(0).getString("id");
        assertEquals(app.get().getString(one.cricket.app.R.string.adex_app_open), unit);

        // to the background (the process stops once its last activity has stopped a while), and back
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.start().resume();
        Intent started = shadowOf(app.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AppOpenAdActivity.class.getName(), started.getComponent().getClassName());
    }
}
