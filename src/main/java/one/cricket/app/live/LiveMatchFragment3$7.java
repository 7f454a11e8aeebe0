/*
 * Reports an interstitial ad load back to the owning fragment through its static setters, clearing
 * its loading state when the load fails.
 */
package one.cricket.app.live;

import one.cricket.app.ads.AdLoadListener;

    class LiveMatchFragment3$7 extends AdLoadListener {
        final LiveMatchFragment3 fragment;

        LiveMatchFragment3$7(LiveMatchFragment3 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAdFailed(String error) {
            LiveMatchFragment3.setInterstitialLoading(fragment, false);
            LiveMatchFragment3.setInterstitialAd(fragment, null);
        }

        @Override
        public void onAdReceived(Object ads) {
            super.onAdReceived(ads);
            // The ad is stored after the base listener's handling, and unlike the failure path,
            // the loading flag is left unchanged here.
            LiveMatchFragment3.setInterstitialObject(fragment, ads);
        }
    }
