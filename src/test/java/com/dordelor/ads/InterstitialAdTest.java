package com.dordelor.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dordelor.ads.interactive.ScratchCard.RevealListener;
import com.dordelor.ads.interactive.ScratchCard.ScratchActivity;
import com.dordelor.ads.interactive.ScratchCard.ScratchView;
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

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialAdTest {
    @Rule
    public AdServerRule ads = new AdServerRule();
    private final AtomicInteger dismissed = new AtomicInteger();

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
        ((InterstitialAd) result.get()).setListener(new AdListener() {
            @Override
            public void onAdDismissed() {
                dismissed.incrementAndGet();
            }
        });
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

    /** Taps the screen's close view: the app's listener hears one dismissal. */
    private void close(Activity screen, int closeId) {
        screen.findViewById(closeId).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, dismissed.get());
    }

    @Test
    public void plainInterstitialShowsItsAnimation() throws Exception {
        Activity screen = loadAndShow("interstitial-image", InterstitialAdActivity.class);
        assertNotNull(screen.findViewById(R.id.T));
        close(screen, R.id.o0);
    }

    @Test
    public void plainInterstitialWithASkipTimeUnderOneSecondCanBeClosed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        load("interstitial-skip").show(host);
        Intent started = shadowOf(host).getNextStartedActivity().putExtra("skip_time", 500L);
        Activity screen = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
        AdServerRule.await(() -> "Close".equals(((TextView) screen.findViewById(R.id.o0)).getText().toString()));
        close(screen, R.id.o0);
    }

    @Test
    public void scratchCard() throws Exception {
        Activity screen = loadAndShow("interstitial-scratch", ScratchActivity.class);
        // a stroke on the card: its reveal progress is heard on the main thread
        ScratchView card = screen.findViewById(R.id.V0);
        AtomicReference<Thread> heard = new AtomicReference<>();
        card.setRevealListener(new RevealListener() {
            @Override
            public void onRevealProgress(ScratchView surface, float ratio) {
                heard.set(Thread.currentThread());
            }

            @Override
            public void onRevealComplete(ScratchView surface) {
                heard.set(Thread.currentThread());
            }
        });
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 60, 0));
        AdServerRule.await(() -> heard.get() != null);
        assertSame(Looper.getMainLooper().getThread(), heard.get());
        close(screen, R.id.S);
    }

    @Test
    public void spinTheWheel() throws Exception {
        Activity screen = loadAndShow("interstitial-spin", SpinTheWheelActivity.class);
        assertNotNull(screen.findViewById(R.id.E));
        close(screen, R.id.S);
    }

    @Test
    public void slotMachine() throws Exception {
        Activity screen = loadAndShow("interstitial-slot", SlotActivity.class);
        assertNotNull(screen.findViewById(R.id.Q0));
        close(screen, R.id.S);
    }

    @Test
    public void prediction() throws Exception {
        Activity screen = loadAndShow("interstitial-prediction", PredictionNewActivity.class);
        assertNotNull(screen.findViewById(R.id.P0));
        // Picking the first answer (30 of 50 votes) shows the shares and posts the vote.
        screen.findViewById(R.id.g1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("60%", ((TextView) screen.findViewById(R.id.m1)).getText().toString());
        AdServerRule.await(() -> ads.server.logs().stream().anyMatch(log -> log.has("poid")));
        assertEquals("1", ads.server.logs().get(ads.server.logs().size() - 1).getString("poid"));
        close(screen, R.id.S);
    }
}
