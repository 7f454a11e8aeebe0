package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.mediation.MediationRewardedAd;

import tech.jalvalor.core_sdk.ads.CrackleRewardedInterstitialAd;

/**
 * Wraps a CrackleRewardedInterstitialAd for Google Mobile Ads mediation as a rewarded ad.
 */
public final class RewardedInterstitialAdAdapter implements MediationRewardedAd {

    public final CrackleRewardedInterstitialAd ad;

    public RewardedInterstitialAdAdapter(CrackleRewardedInterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public final void showAd(Context context) {
        // The context must be an Activity, as for the listener's own show helper.
        ad.showAd((Activity) context);
    }
}
