/*
 * Adapts a Crackle rewarded ad to Google's mediation rewarded interface, forwarding show requests
 * with the given Context to a helper.
 */
package tech.jalvalor.customadapter;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationRewardedAd;

import tech.jalvalor.core_sdk.ads.CrackleRewardedAd;

public final class RewardedAdAdapter implements MediationRewardedAd {

    public final CrackleRewardedAd ad;

    public RewardedAdAdapter(CrackleRewardedAd ad) {
        this.ad = ad;
    }

    @Override
    public final void showAd(Context context) {
        // The ad and the Context are handed to the helper as they are, with no checks here.
        CrackleMediationAdapter$3.showRewardedAd(ad, context);
    }
}
