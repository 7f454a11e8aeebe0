/*
 * Ad load callbacks for LiveMatchFragment3's interstitial. A failure clears the fragment's loading
 * flag and its stored ad, while a successful load runs the base handler and then passes the ad to
 * the fragment.
 */
package one.cricket.app.live;

import one.cricket.app.ads.AdLoadListener;

class LiveMatchFragment3$8 extends AdLoadListener {


    LiveMatchFragment3$8(LiveMatchFragment3 fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onAdFailed(String error) {
        LiveMatchFragment3.setInterstitialLoading(this.fragment, false);
        LiveMatchFragment3.setInterstitialAd(this.fragment, null);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        LiveMatchFragment3.callSetInterstitialState(this.fragment, ad);
    }

    final LiveMatchFragment3 fragment;
}
