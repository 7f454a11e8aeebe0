package com.dordelor.ads;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdLoadCallback;
import com.dordelor.ads.banner.BannerAdView;
import com.dordelor.ads.contextual.ContextualAd;
import com.dordelor.stub.AdServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerAdTest {
    @Rule
    public AdServerRule ads = new AdServerRule();

    @Test
    public void bannerLoadsIntoItsViewAndLogsItsImpression() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        View header = new View(host);
        page.addView(header, new LinearLayout.LayoutParams(100, 200));
        BannerAdView banner = new BannerAdView(host);
        banner.setAdUnitId("banner");
        banner.setAdSize(BannerAd.AdSize.INLINE_BANNER);
        page.addView(banner);
        host.setContentView(page);

        AtomicReference<Object> result = new AtomicReference<>();
        banner.load(new AdRequest(host), new BannerAdLoadCallback() {
            @Override
            public void onAdLoaded(BannerAd ad) {
                result.set(ad);
            }

            @Override
            public void onAdFailedToLoad(String error) {
                result.set(error);
            }
        }, new JSONObject(), null, 60000);
        AdServerRule.await(() -> result.get() != null);
        assertTrue("loaded: " + result.get(), result.get() instanceof BannerAd);
        assertTrue(banner.getChildCount() > 0);

        AdServerRule.await(() -> !ads.server.logs().isEmpty());
        JSONObject log = ads.server.logs().get(0);
        assertEquals(2, log.getInt("type"));
        assertEquals(AdServer.campaignId("banner"), log.getInt("cmpgn_id"));

        // a tap on the animation logs the click
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof LottieAnimationView) banner.getChildAt(i).performClick();
        }
        AdServerRule.await(() -> ads.server.logs().size() > 1);
        assertEquals(3, ads.server.logs().get(1).getInt("type"));
    }

    @Test
    public void contextualAdLogsItsStartAndEachClick() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContextualAd ad = AdRequest.createContextualAd(new AdRequest(host), "contextual", "ctx-ad", 52,
                new JSONObject(), null, null, true, 1);

        ad.onStart();
        AdServerRule.await(() -> !ads.server.logs().isEmpty());
        assertEquals(2, ads.server.logs().get(0).getInt("type"));
        assertEquals(52, ads.server.logs().get(0).getInt("cmpgn_id"));

        // every click is logged, the first and the next
        ad.onClick();
        AdServerRule.await(() -> ads.server.logs().size() > 1);
        ad.onClick();
        AdServerRule.await(() -> ads.server.logs().size() > 2);
        assertEquals(3, ads.server.logs().size());
        assertEquals(3, ads.server.logs().get(1).getInt("type"));
        assertEquals(3, ads.server.logs().get(2).getInt("type"));
    }
}
