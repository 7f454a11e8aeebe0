/*
 * Holds the references for one Google native ad request and receives that request's loaded ad
 * through NativeAd.OnNativeAdLoadedListener. The references are the loader, banner wrapper, ad
 * unit, response array, unit queue, context and completion callback, kept in public final fields
 * that are set once.
 */
package one.cricket.app.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.dordelor.ads.AdUnitData;

import java.util.Queue;

import org.json.JSONArray;

public final class BannerNativeAdListener implements NativeAd.OnNativeAdLoadedListener {

    public final InlineNativeAdLoader loader;
    public final InlineNativeAdLoader.BannerNativeAdWrapper bannerWrapper;
    public final AdUnitData adUnitData;
    public final JSONArray adResponses;
    public final Queue adQueue;
    public final Context context;
    public final InlineNativeAdLoader.AdQueueFinishedCallback finishedCallback;

    /**
     * Stores each argument exactly as given, with no null checks, so the queue and JSON array stay
     * shared with the caller.
     */
    public BannerNativeAdListener(InlineNativeAdLoader loader, InlineNativeAdLoader.BannerNativeAdWrapper bannerWrapper, AdUnitData adUnitData, JSONArray adResponses, Queue adQueue, Context context, InlineNativeAdLoader.AdQueueFinishedCallback finishedCallback) {
        this.loader = loader;
        this.bannerWrapper = bannerWrapper;
        this.adUnitData = adUnitData;
        this.adResponses = adResponses;
        this.adQueue = adQueue;
        this.context = context;
        this.finishedCallback = finishedCallback;
    }

    /**
     * The SDK calls this with the delivered ad; the body has no statements, so none of the stored
     * fields are read here.
     */
    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
    }
}
