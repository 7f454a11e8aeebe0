package tech.jalvalor.customadapter;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAppOpenAd;

import tech.jalvalor.core_sdk.ads.CrackleAppOpenAd;

/**
 * Wraps a CrackleAppOpenAd for Google Mobile Ads mediation.
 */
public final class AppOpenAdAdapter implements MediationAppOpenAd {

    public final CrackleAppOpenAd ad;

    public AppOpenAdAdapter(CrackleAppOpenAd ad) {
        this.ad = ad;
    }

    @Override
    public final void showAd(Context context) {
        // The context must be an Activity, as for the listener's own show helper.
        ad.showAd((Activity) context);
    }
}
