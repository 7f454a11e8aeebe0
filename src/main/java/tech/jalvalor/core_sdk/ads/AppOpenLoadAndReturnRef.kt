/*
 * Starts an app open load for a key at most once. The key is checked and marked through
 * checkAndMarkAdRequested. A repeat call then either reports no fill or does nothing, depending on
 * whether AdReturnedTracker already has an ad for the key.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.checkAndMarkAdRequested

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdReturnedTracker

internal class AppOpenLoadAndReturnRef(
    private val receiver: CrackleAppOpenAd,
) : (String) -> Unit {
    override fun invoke(key: String) {
        val requestAlreadyInProgress = checkAndMarkAdRequested(key)

        when {
            requestAlreadyInProgress && !AdReturnedTracker.isAdReturned(key) -> {
                receiver.listener?.onAdFailedToLoad(AdErrors.noFill)
            }

            // A repeat for a key whose ad was already returned is dropped silently, with no
            // listener callback.
            requestAlreadyInProgress -> {
            }

            else -> {
                // The key serves as the request id and is also handed to AppOpenAdLoadAction, so
                // the completion step works on the same key that was marked above.
                AdWaterfallLoader.startLoad(
                    context = receiver.context,
                    adUnitInfo = receiver.adUnitInfo,
                    adRequestId = key,
                    adsListener = receiver.listener,
                    ecpm = receiver.bidPrice,
                    forceNextWaterfall = true,
                    onAdLoadCompleted = AppOpenAdLoadAction(receiver, key)
                )
            }
        }
    }
}
