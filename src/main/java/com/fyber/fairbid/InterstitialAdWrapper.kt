/*
 * An interstitial listener bound to the given adapter, adding nothing to its base.
 */
package com.fyber.fairbid

class InterstitialAdWrapper(
    interstitialAdapter: AmazonInterstitialAdapter
) : AmazonInterstitialListener(interstitialAdapter)
