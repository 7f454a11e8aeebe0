package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.domain.manager.BidManager
import tech.jalvalor.cracklertbsdk.core.domain.utils.AdErrors
import tech.jalvalor.cracklertbsdk.data.AdData
import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbMrecListener

/** A video (VAST) banner's events: to the banner's listener, with the bid's trackers pinged. */
internal class MrecVideoListener(
    private val view: CrackleRtbBannerView,
    private val bidResponse: BidResponse,
) : CrackleRtbMrecListener {
    override fun onAdLoadSucceeded() {
        view.listener?.onAdLoadSucceeded(
            AdData(bidResponse.price, bidResponse.creativeWidth, bidResponse.creativeHeight, bidResponse.expiryTime),
            view.response.data ?: ""
        )
    }

    override fun onAdLoadFailed() {
        view.listener?.onAdLoadFailed(AdErrors.noFillError)
    }

    override fun onAdDisplayed() {
        view.listener?.onAdDisplayed()
    }

    override fun onAdImpression() {
        view.listener?.onAdImpression()
        BidManager.pingUrl(bidResponse.impressionTracker)
    }

    override fun onAdClicked() {
        view.listener?.onAdClicked()
        BidManager.pingUrl(bidResponse.clickTracker)
    }

    override fun onAdFailedToDisplay(errMsg: String) {
        view.listener?.onAdFailedToDisplay()
    }

    override fun onAdFirstQuartileGenerated() = BidManager.pingUrl(bidResponse.firstQuarterTracker)

    override fun onAdSecondQuartileGenerated() = BidManager.pingUrl(bidResponse.secondQuarterTracker)

    override fun onAdThirdQuartileGenerated() = BidManager.pingUrl(bidResponse.thirdQuarterTracker)

    override fun onAdFourthQuartileGenerated() = BidManager.pingUrl(bidResponse.fourthQuarterTracker)

    override fun onAdViewabilityGenerated() = BidManager.pingUrl(bidResponse.viewabilityUrl)
}
