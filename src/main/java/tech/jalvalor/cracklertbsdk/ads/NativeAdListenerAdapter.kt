/*
 * Adapts MREC listener callbacks to a native ad, passing each event to the native ad's own
 * listener or turning it into a tracking ping through BidManager.pingUrl. Impression and click
 * state live on the native ad in its rendered and clicked flags, so only the first impression and
 * first click ping trackers and raise AdCounters. Quartile callbacks ping the matching tracker
 * from the bid response.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.AdError
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdCounters
import tech.jalvalor.cracklertbsdk.data.AdDataNative
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener

internal open class NativeAdListenerAdapter(
    private val nativeAd: CrackleRtbNative,
) : CrackleRtbMrecListener {

    override fun onAdLoadSucceeded() {
        // The listener receives a NativeAdDataSource wrapping the native ad together with its
        // price.
        nativeAd.listener?.onAdLoadSucceeded(
            AdDataNative(
                NativeAdDataSource(nativeAd),
                nativeAd.price
            )
        )
    }

    override fun onAdLoadFailed() {
        // Every load failure maps to error code 5 with a generic message, whatever the cause.
        nativeAd.listener?.onAdLoadFailed(AdError(5, "Internal Error"))
    }

    override fun onAdDisplayed() {
        nativeAd.listener?.onAdDisplayed()
    }

    override fun onAdImpression() {
        // Only the first impression is reported, pinged and counted; later calls find rendered
        // already true and do nothing.
        if (!nativeAd.rendered.get()) {
            nativeAd.rendered.set(true)
            nativeAd.listener?.onAdImpression()
            nativeAd.impressionTracker?.let { BidManager.pingUrl(it) }
            AdCounters.impressions.set(AdCounters.impressions.get() + 1)
        }
    }

    override fun onAdClicked() {
        // The listener hears every click; the clicked flag limits the tracker ping and click count
        // to the first.
        nativeAd.listener?.onAdClicked()

        if (!nativeAd.clicked.get()) {
            nativeAd.clicked.set(true)
            nativeAd.clickTracker?.let { BidManager.pingUrl(it) }
            AdCounters.clicks.set(AdCounters.clicks.get() + 1)
        }
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        // The error message is dropped; the listener hears only that display failed.
        nativeAd.listener?.onAdFailedToDisplay()
    }

    override fun onAdFirstQuartileGenerated() {
        // Each quartile callback pings its tracker when the bid response and tracker exist, with
        // no once-only guard.
        nativeAd.bidResponse?.firstQuarterTracker?.let {
            BidManager.pingUrl(it)
        }
    }

    override fun onAdSecondQuartileGenerated() {
        nativeAd.bidResponse?.secondQuarterTracker?.let {
            BidManager.pingUrl(it)
        }
    }

    override fun onAdThirdQuartileGenerated() {
        nativeAd.bidResponse?.thirdQuarterTracker?.let {
            BidManager.pingUrl(it)
        }
    }

    override fun onAdFourthQuartileGenerated() {
        nativeAd.bidResponse?.fourthQuarterTracker?.let {
            BidManager.pingUrl(it)
        }
    }

    override fun onAdViewabilityGenerated() {
        // The viewability URL comes from the native ad itself, not from the bid response.
        nativeAd.viewabilityUrl?.let {
            BidManager.pingUrl(it)
        }
    }
}
