// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which this machine's Maven mirror does not serve: called members only, no real ads.
package com.google.android.gms.ads.initialization;

/** Start state of the ad SDK; the stand-in starts no adapter. */
public interface InitializationStatus {
}
