/*
 * Keeps the same seven references as BannerNativeAdListener in public final fields set once, and
 * receives a Google native ad through NativeAd.OnNativeAdLoadedListener.
 */
package one.cricket.app.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.dordelor.ads.AdUnitData;

import java.util.Queue;

import org.json.JSONArray;

public final class InlineNativeAdListener implements NativeAd.OnNativeAdLoadedListener {

    public final InlineNativeAdLoader loader;
    public final AdUnitData adUnitData;
    public final JSONArray adResponses;
    public final Queue adQueue;
    public final Context context;
    public final InlineNativeAdLoader.BannerNativeAdWrapper bannerWrapper;
    public final InlineNativeAdLoader.AdQueueFinishedCallback finishedCallback;

    /**
     * The parameter order differs from BannerNativeAdListener: the banner wrapper comes after the
     * context here, so positional calls cannot be copied between the two classes.
     */
    public InlineNativeAdListener(InlineNativeAdLoader loader, AdUnitData adUnitData, JSONArray adResponses, Queue adQueue, Context context, InlineNativeAdLoader.BannerNativeAdWrapper bannerWrapper, InlineNativeAdLoader.AdQueueFinishedCallback finishedCallback) {
        this.loader = loader;
        this.adUnitData = adUnitData;
        this.adResponses = adResponses;
        this.adQueue = adQueue;
        this.context = context;
        this.bannerWrapper = bannerWrapper;
        this.finishedCallback = finishedCallback;
    }

    /**
     * The SDK calls this with the loaded ad; the body is empty, so the stored references are not
     * used when an ad arrives.
     */
    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
    }

}
