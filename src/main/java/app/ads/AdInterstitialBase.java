/*
 * Abstract event-handler base typed to interstitial ads that adds no members of its own.
 */
package app.ads;

import com.dordelor.ads.interstitial.BaseInterstitialAd;

import ad.interstitial.loader.AbstractEventHandler;

public abstract class AdInterstitialBase extends AbstractEventHandler<BaseInterstitialAd> {
}
