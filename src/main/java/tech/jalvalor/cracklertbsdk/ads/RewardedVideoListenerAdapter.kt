package tech.jalvalor.cracklertbsdk.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.data.CrackleReward
import tech.jalvalor.cracklertbsdk.vast.VastAdListener

/**
 * Hands the video player's (ShowFullScreenVideo) events to a rewarded ad's listener. The player calls
 * onAdStarted when the video completes, which earns the reward, and onTrackingUrlsReceived when it closes,
 * with the events it recorded while offline, which the ad then fires (trackEvents).
 */
internal class RewardedVideoListenerAdapter(
    private val ad: CrackleRtbRewardedAd,
) : VastAdListener {
    init {
        // One reward a show.
        ad.isRewarded.set(false)
    }

    override fun onAdImpression() {
        ad.adListener?.onAdImpression()
    }

    override fun onAdDisplayed() {
        ad.adListener?.onAdDisplayed()
    }

    override fun onAdClicked() {
        ad.adListener?.onAdClicked()
    }

    override fun onAdFailedToLoad(code: Int, message: String) {
        ad.adListener?.onAdFailedToDisplay(message)
    }

    override fun onAdStarted() {
        if (!ad.isRewarded.getAndSet(true)) {
            ad.adListener?.onUserRewarded(CrackleReward())
        }
    }

    override fun onTrackingUrlsReceived(urls: List<*>?) {
        // The ad is shown once; the next load fetches a new one.
        ad.loaded.set(false)
        ad.pendingEvents = urls.orEmpty().filterIsInstance<Pair<*, *>>()
            .map { (time, event) -> event.toString() to (time as Long) }.toMutableList()
        CoroutineScope(Dispatchers.IO).launch {
            ad.trackEvents()
        }
        ad.adListener?.onAdDismissed()
    }

    override fun onAdLoaded() {}

    override fun onAdCompleted() {}

    override fun onAdSkipped() {}

    override fun onAdViewabilityGenerated() {}
}
