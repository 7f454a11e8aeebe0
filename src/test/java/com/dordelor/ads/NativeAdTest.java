package com.dordelor.ads;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.inlinenative.InlineNativeAd;
import com.dordelor.ads.nativeAd.MediaView;
import com.dordelor.ads.nativeAd.NativeAd;
import com.dordelor.ads.nativeAd.NativeAdLoadCallback;
import com.dordelor.ads.nativeAd.NativeAdView;
import com.dordelor.ads.utils.DBHandler;
import com.dordelor.stub.AdServer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeAdTest {
    @Rule
    public AdServerRule ads = new AdServerRule();

    @Test
    public void nativeAdLoadsIntoItsViewsAndLogsItsImpression() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Object> result = new AtomicReference<>();
        new AdRequest(host).loadNativeAd("native", new NativeAdLoadCallback() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                result.set(ad);
            }

            @Override
            public void onAdFailedToLoad(String error) {
                result.set(error);
            }
        }, new JSONObject());
        AdServerRule.await(() -> result.get() != null);
        assertTrue("loaded: " + result.get(), result.get() instanceof NativeAd);
        NativeAd ad = (NativeAd) result.get();
        assertEquals(5, ad.getMediaContent().getType());

        // bound the way the app's SettingsParthNativeAdElements binds it
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(new View(host), new LinearLayout.LayoutParams(100, 200));
        NativeAdView adView = new NativeAdView(host, null);
        TextView headline = new TextView(host);
        headline.setText(ad.getAdTitle());
        adView.addView(headline);
        MediaView media = new MediaView(host, null);
        adView.addView(media);
        page.addView(adView);
        adView.setNativeAd(ad);
        media.setContent(ad.getMediaContent(), null);
        adView.setMediaView(media);
        adView.setHeadLineView(headline);
        ScrollView list = new ScrollView(host);
        page.addView(new View(host), new LinearLayout.LayoutParams(100, 2000));
        list.addView(page);
        host.setContentView(list);
        AdServerRule.await(() -> true);
        // the user scrolls the page a little: the view checks its visibility and logs the impression
        list.scrollTo(0, 20);
        // (the frame that would report the scroll is not drawn here, so it is reported directly)
        Method report = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        report.setAccessible(true);
        report.invoke(list.getViewTreeObserver());

        AdServerRule.await(() -> !ads.server.logs().isEmpty());
        JSONObject log = ads.server.logs().get(0);
        assertEquals(2, log.getInt("type"));
        assertEquals(AdServer.campaignId("native"), log.getInt("cmpgn_id"));

        // a tap on the headline opens the click URL and logs the click
        headline.performClick();
        AdServerRule.await(() -> ads.server.logs().size() > 1);
        assertEquals(3, ads.server.logs().get(1).getInt("type"));
        media.release();
        // a tap on the sound toggle after the release is ignored
        media.findViewById(R.id.mute_button).performClick();
    }

    @Test
    public void inlineNativeAdLogsItsEventsAndCapsItsCampaign() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InlineNativeAd ad = new InlineNativeAd(host) {
            @Override public String getAdKey() { return "inline"; }
            @Override public int getCampaignId() { return 41; }
            @Override public JSONObject getAdData() { return new JSONObject(); }
            @Override public String getAdType() { return "1"; }
            @Override public FrequencyType getFrequencyType() { return FrequencyType.DAILY; }
            @Override public int getFrequencyCap() { return 3; }
            @Override public int getFrequencyMinutes() { return 30; }
            @Override public FirebaseCrashlytics getCrashlytics() { return null; }
        };

        ad.onAdImpression();
        AdServerRule.await(() -> !ads.server.logs().isEmpty());
        assertEquals(2, ads.server.logs().get(0).getInt("type"));
        assertEquals(41, ads.server.logs().get(0).getInt("cmpgn_id"));
        // the logged impression counts against the campaign's cap
        AdServerRule.await(() -> DBHandler.getInstance(host).getFrequencyCappedCampaign(41) != null);
        assertEquals(1, DBHandler.getInstance(host).getFrequencyCappedCampaign(41).count);

        ad.onAdClicked();
        AdServerRule.await(() -> ads.server.logs().size() > 1);
        assertEquals(3, ads.server.logs().get(1).getInt("type"));
    }
}
