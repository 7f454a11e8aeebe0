/*
 * Handles the result of an ad request made through the com.dordelor.ads library for a
 * NativeAdLoader. It reaches the loader's private state only through the loader's static
 * accessors. From the returned ad it decides whether the ad is usable, and then reports to the
 * listener, falls back to a single AdMob load of adUnitId, or walks the event and tracking queues
 * the ad carries.
 */
package one.cricket.app.ads;

import android.content.Context;

import com.dordelor.ads.AdUnitData;
import com.dordelor.ads.nativeAd.NativeAd;
import com.dordelor.ads.nativeAd.NativeAdLoadCallback;

class NativeAdLoader$1 extends NativeAdLoadCallback {
    Context context;
    int adChoicesPlacement;
    String adUnitId;
    NativeAdLoader loader;

    @Override
    public void onAdFailedToLoad(String error) {
        // The failure is reported first, and then the same unit is retried on AdMob with a null
        // queue. If that retry fails, its response is recorded, but no flag changes and nothing is
        // sent.
        super.onAdFailedToLoad(error);
        NativeAdLoader.getListener(loader).onAdFailed("Acme native ad load failed " + error);
        loader.loadAdMobAd(context, new AdUnitData(AdUnitData.Source.GOOGLE_ADMOB, false, adUnitId), adChoicesPlacement, null);
    }

    @Override
    public void onAdLoaded(NativeAd ad) {
        super.onAdLoaded(ad);

        // A campaign id of 0 or an empty click URL marks the ad unusable: the loading flag is
        // cleared and the ad is not stored.
        if (ad.getCampaignId() == 0 || ad.getClickUrl().equals("")) {
            NativeAdLoader.setLoading(loader, false);
        } else {
            NativeAdLoader.setLoading(loader, true);
            NativeAdLoader.setNativeAd(loader, ad);
        }

        // With no event queue this side is finished at once: an unusable ad falls back to AdMob,
        // and a usable one goes straight to the listener.
        if (ad.getEventQueue() == null || ad.getEventQueue().isEmpty()) {

            NativeAdLoader.setFallbackQueueDone(loader, true);

            if (!NativeAdLoader.isLoading(loader)) {
                loader.loadAdMobAd(context, new AdUnitData(AdUnitData.Source.GOOGLE_ADMOB, false, adUnitId), adChoicesPlacement, null);
            } else {
                NativeAdLoader.getListener(loader).onAdLoaded(ad);
            }
        } else {
            NativeAdLoader.continueLoading(loader, context, ad.getEventQueue(), adChoicesPlacement);
        }

        if (ad.getTrackingQueue() == null || ad.getTrackingQueue().isEmpty()) {

            NativeAdLoader.setPrimaryQueueDone(loader, true);
        } else {
            NativeAdLoader.continueLoading(loader, context, ad.getTrackingQueue(), adChoicesPlacement);
        }
    }
}
