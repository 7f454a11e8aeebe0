package com.dordelor.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.dordelor.ads.interactive.ScratchCard.ScratchActivity;
import com.dordelor.ads.interactive.SlotMachine.SlotActivity;
import com.dordelor.ads.interactive.SpinTheWheel.SpinTheWheelActivity;
import com.dordelor.ads.interactive.prediction.PredictionNewActivity;
import com.dordelor.ads.interstitial.InterstitialAdActivity;
import com.dordelor.stub.AdServer;
import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdTest {
    @Rule
    public AdServerRule ads = new AdServerRule();

    private InterstitialAd load(String adUnitId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> result = new AtomicReference<>();
        new AdRequest(app).loadInterstitialAd(adUnitId, new JSONObject(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                result.set(ad);
            }

            @Override
            public void onAdFailed(String error) {
                result.set(error);
            }
        }, 0);
        AdServerRule.await(() -> result.get() != null);
        assertTrue("loaded: " + result.get(), result.get() instanceof InterstitialAd);
        return (InterstitialAd) result.get();
    }

    private Activity show(InterstitialAd ad, Class<?> screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ad.show(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) screen, started).setup().get();
    }

    /** Loads the unit, shows it, and checks the screen it opens and the impression it logs. */
    private Activity loadAndShow(String adUnitId, Class<?> screen) throws Exception {
        InterstitialAd ad = load(adUnitId);
        Activity shown = show(ad, screen);
        AdServerRule.await(() -> !ads.server.logs().isEmpty());
        JSONObject log = ads.server.logs().get(0);
        assertEquals(2, log.getInt("type"));
        assertEquals(AdServer.campaignId(adUnitId), log.getInt("cmpgn_id"));
        return shown;
    }

    @Test
    public void plainInterstitialShowsItsAnimation() throws Exception {
        Activity screen = loadAndShow("interstitial-image", InterstitialAdActivity.class);
        assertNotNull(screen.findViewById(R.id.T));
    }

    @Test
    public void scratchCard() throws Exception {
        Activity screen = loadAndShow("interstitial-scratch", ScratchActivity.class);
        assertNotNull(screen.findViewById(R.id.V0));
    }

    @Test
    public void spinTheWheel() throws Exception {
        Activity screen = loadAndShow("interstitial-spin", SpinTheWheelActivity.class);
        assertNotNull(screen.findViewById(R.id.E));
    }

    @Test
    public void slotMachine() throws Exception {
        Activity screen = loadAndShow("interstitial-slot", SlotActivity.class);
        assertNotNull(screen.findViewById(R.id.Q0));
    }

    @Test
    public void prediction() throws Exception {
        Activity screen = loadAndShow("interstitial-prediction", PredictionNewActivity.class);
        assertNotNull(screen.findViewById(R.id.P0));
    }
}
