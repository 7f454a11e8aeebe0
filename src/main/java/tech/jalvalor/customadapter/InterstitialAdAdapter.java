/*
 * Adapts a Crackle interstitial to Google's mediation interface, so that showing it forwards the
 * ad and the caller's Context to a helper.
 */
package tech.jalvalor.customadapter;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationInterstitialAd;

import tech.jalvalor.core_sdk.ads.CrackleInterstitialAd;

public final class InterstitialAdAdapter implements MediationInterstitialAd {

    public final CrackleInterstitialAd ad;

    public InterstitialAdAdapter(CrackleInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public final void showAd(Context context) {
        // The Context is passed through unchanged, and any casting is left to the helper.
        CrackleMediationAdapter$2.showInterstitial(ad, context);
    }
}
