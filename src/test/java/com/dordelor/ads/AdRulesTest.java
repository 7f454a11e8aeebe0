package com.dordelor.ads;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdLoadCallback;
import com.dordelor.ads.interstitial.InterstitialAd;
import com.dordelor.ads.interstitial.InterstitialAdLoadCallback;
import com.dordelor.stub.AdServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the loads rest on: frequency capping, the response cache, and bad server replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRulesTest {
    @Rule
    public AdServerRule ads = new AdServerRule();

    private Object loadInterstitial(String adUnitId) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new AdRequest(RuntimeEnvironment.getApplication()).loadInterstitialAd(adUnitId, new JSONObject(), new InterstitialAdLoadCallback() {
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
        return result.get();
    }

    private Object loadBanner(String adUnitId) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new AdRequest(RuntimeEnvironment.getApplication()).loadBannerAd(adUnitId, new BannerAdLoadCallback() {
            @Override
            public void onAdLoaded(BannerAd ad) {
                result.set(ad);
            }

            @Override
            public void onAdFailedToLoad(String error) {
                result.set(error);
            }
        }, new JSONObject());
        AdServerRule.await(() -> result.get() != null);
        return result.get();
    }

    /** A server that answers every request with the same text and counts the requests. */
    private static class ReplyServer implements AutoCloseable {
        final HttpServer server;
        final AtomicInteger hits = new AtomicInteger();

        ReplyServer(String reply) throws Exception {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                hits.incrementAndGet();
                exchange.getRequestBody().readAllBytes();
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(out);
                }
            });
            server.start();
            System.setProperty("dordelor.ads.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    // (the campaign database is a process-wide singleton, so this unit is used by no other test)
    @Test
    public void aCampaignShownUpToItsCapIsRejectedOnTheNextRequest() throws Exception {
        InterstitialAd ad = (InterstitialAd) loadInterstitial("capped-scratch");
        ad.show(Robolectric.buildActivity(Activity.class).setup().get());
        AdServerRule.await(() -> !ads.server.logs().isEmpty());

        Object second = loadInterstitial("capped-scratch");
        assertTrue("second load: " + second, second instanceof String);
        JSONArray rejected = ads.server.requests().get(1).getJSONArray("rejCamp");
        assertTrue(rejected.toString(), rejected.toString().contains(String.valueOf(AdServer.campaignId("capped-scratch"))));
    }

    @Test
    public void aReplyWithACacheTimeIsServedFromTheCacheUntilItExpires() throws Exception {
        JSONObject creative = new JSONObject().put("t", 1).put("ci", 7).put("m", 3).put("lu", "x").put("cd", 5);
        try (ReplyServer server = new ReplyServer(new JSONArray().put(creative).toString())) {
            assertTrue(loadBanner("cached-banner") instanceof BannerAd);
            BannerAd again = (BannerAd) loadBanner("cached-banner");
            assertEquals(7, again.getCampaignId());
            assertEquals(1, server.hits.get());
        }
        JSONObject uncached = new JSONObject().put("t", 1).put("ci", 8).put("m", 3).put("lu", "x");
        try (ReplyServer server = new ReplyServer(new JSONArray().put(uncached).toString())) {
            loadBanner("plain-banner");
            loadBanner("plain-banner");
            assertEquals(2, server.hits.get());
        }
    }

    @Test
    public void anHtmlAdWhoseImageFailsToLoadIsReportedLoadedOnce() throws Exception {
        JSONObject html = new JSONObject().put("t", 1).put("ci", 11).put("st", "1").put("m", 4).put("hu", "http://127.0.0.1:9/ad.html");
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        WebView page = MySingleton.getInstance(RuntimeEnvironment.getApplication()).getWebView();
        try (ReplyServer server = new ReplyServer(new JSONArray().put(html).toString())) {
            new AdRequest(RuntimeEnvironment.getApplication()).loadInterstitialAd("html-interstitial", new JSONObject(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    results.add(ad);
                }

                @Override
                public void onAdFailed(String error) {
                    results.add(error);
                }
            }, 0);
            AdServerRule.await(() -> "http://127.0.0.1:9/ad.html".equals(shadowOf(page).getLastLoadedUrl()));
        }
        // the page's image fails, then the page itself finishes
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        WebResourceError notFound = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "not found";
            }
        };
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, image, notFound);
        client.onPageFinished(page, "http://127.0.0.1:9/ad.html");
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof InterstitialAd);
    }

    @Test
    public void badRepliesFailTheLoadOrFallBackToTheAdUnitStack() throws Exception {
        try (ReplyServer server = new ReplyServer("not json")) {
            assertTrue(((String) loadBanner("banner")).startsWith("Failed to load"));
        }
        try (ReplyServer server = new ReplyServer("[]")) {
            assertEquals("No Fill : Acme", loadBanner("banner"));
        }
        JSONObject badCap = new JSONObject().put("t", 1).put("ci", 9).put("m", 3).put("lu", "x").put("fct", "HOURLY");
        try (ReplyServer server = new ReplyServer(new JSONArray().put(badCap).toString())) {
            assertEquals("Something went wrong 1 : Acme Banner", loadBanner("banner"));
        }
        JSONObject noVideo = new JSONObject().put("t", 1).put("ci", 10).put("st", "1").put("m", 5).put("vu", ads.server.url() + "media/none.mp4");
        try (ReplyServer server = new ReplyServer(new JSONArray().put(noVideo).toString())) {
            assertTrue(String.valueOf(loadInterstitial("interstitial")).contains("HTTP 404"));
        }
        JSONObject adUnit = new JSONObject().put("t", 0).put("i", "fallback-unit").put("s", 1).put("p", "1");
        try (ReplyServer server = new ReplyServer(new JSONArray().put(adUnit).put(badCap).toString())) {
            BannerAd stackOnly = (BannerAd) loadBanner("banner");
            assertEquals(-1, stackOnly.getCampaignId());
            assertEquals(1, stackOnly.getWaterfallAdUnits().size());
        }
    }
}
