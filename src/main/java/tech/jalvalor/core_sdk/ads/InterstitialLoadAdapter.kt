/*
 * Decides, for each unit id, between answering at once and starting a new interstitial load for
 * the receiver.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdReturnedTracker

/** Loads an ad for the given unit id on behalf of a [CrackleInterstitialAd]. */
internal class InterstitialLoadAdapter(
    private val receiver: CrackleInterstitialAd,
) : (String) -> Unit {

    override fun invoke(unitId: String) {
        // When checkAndMarkAdRequested returns true, no load starts here, and noFill is sent only
        // if markAdReturned then returns false.
        if (checkAndMarkAdRequested(unitId)) {
            if (!AdReturnedTracker.markAdReturned(unitId)) {
                receiver.listener?.onAdFailedToLoad(AdErrors.noFill)
            }
        } else {
            // replaceAdOnLoad is set, and InterstitialAdLoadAction gets the same unit id for use
            // when the load completes.
            CrackleInterstitialAd.loadAdDefaults(
                context = receiver.context,
                adUnitInfo = receiver.adUnitInfo,
                adRequestId = unitId,
                listener = receiver.listener,
                adPrice = receiver.bidPrice,
                replaceAdOnLoad = true,
                onAdLoadCompleted = InterstitialAdLoadAction(receiver, unitId),
            )
        }
    }
}
