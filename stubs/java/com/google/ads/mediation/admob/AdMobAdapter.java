// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

/** Named as the key of the network extras bundle (e.g. the "npa" consent flag). */
public final class AdMobAdapter implements MediationExtrasReceiver {
}
