/*
 * Runs the test-suite detail screen for one interstitial or rewarded placement: the user first
 * requests the placement, then shows it, and each click also submits an analytics event. The
 * request and show buttons move through three states. After a reset, or once the auction summary
 * is hidden, request is enabled and show is disabled. While requesting, both are disabled. Once an
 * impression is shown, show is enabled and request is disabled. onInitialize puts listeners that
 * hold this fragment into the SdkHolder event listener slots, and onTeardown empties those slots
 * again.
 */
package com.fyber.fairbid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R
import java.util.concurrent.ExecutionException

internal class FullScreenPlacementDetailsFragment : TestSuitePlacementFragment2() {

    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * These three views are bound in onViewCreated, so any state method called before then throws
     * UninitializedPropertyAccessException; the spinner field is bound to the instance_status
     * view.
     */
    private lateinit var requestPlacementButton: View
    private lateinit var showPlacementButton: View
    private lateinit var progressSpinnerPlacementRequest: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(
            R.layout.fb_fragment_full_screen_placement_details,
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requestPlacementButton = view.findViewById(R.id.request_button)
        showPlacementButton = view.findViewById(R.id.show_button)
        progressSpinnerPlacementRequest = view.findViewById(R.id.instance_status)

        // The method references receive the clicked View, which both handlers ignore.
        requestPlacementButton.setOnClickListener(::onRequestPlacementClicked)
        showPlacementButton.setOnClickListener(::onShowPlacementClicked)

        // Runs only after the lateinit views are bound, because resetStatusViews writes to them;
        // the screen starts with request enabled and show disabled.
        resetStatusViews()
    }

    /**
     * Each listener is built with this fragment, and onTeardown sets both slots to null so the
     * shared holders no longer refer to it.
     */
    override fun onInitialize() {
        SdkHolder.eventListeners.interstitialPlacementListener.set(InterstitialPlacementListener(this))
        SdkHolder.eventListeners.rewardedAdEventListener.set(RewardedAdEventListener(this))
    }

    /**
     * Both buttons stay disabled until resetStatusViews, hideAuctionSummaryDelayed or
     * showImpression enables one of them again.
     */
    fun showPlacementRequestingState() {
        placementRequestStatus.root.visibility = View.VISIBLE
        auctionNoFillContainer.visibility = View.GONE
        progressSpinnerPlacementRequest.visibility = View.VISIBLE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
    }

    override fun resetStatusViews() {
        super.resetStatusViews()
        progressSpinnerPlacementRequest.visibility = View.GONE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    /**
     * Leaves the buttons in the same state as resetStatusViews, so a new request can be made once
     * the summary is hidden.
     */
    override fun hideAuctionSummaryDelayed() {
        super.hideAuctionSummaryDelayed()
        progressSpinnerPlacementRequest.visibility = View.GONE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        requestPlacementButton.isEnabled = true
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    /**
     * Only the show button is enabled, so the loaded ad can be displayed, while a new request
     * stays blocked.
     */
    override fun showImpression(impressionData: ImpressionData) {
        super.showImpression(impressionData)
        progressSpinnerPlacementRequest.visibility = View.GONE
        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
    }

    override fun reloadPlacement() {
        loadPlacementData()
        refreshAdapters()
    }

    override fun onTeardown() {
        SdkHolder.eventListeners.rewardedAdEventListener.set(null)
        SdkHolder.eventListeners.interstitialPlacementListener.set(null)
    }

    /**
     * The lookup uses idString, not the id sent with requests; any ad type other than interstitial
     * or rewarded throws a RuntimeException.
     */
    internal fun retrieveImpressionData(): ImpressionData? =
        when (testSuitePlacement.adType) {
            Constants.AdType.INTERSTITIAL -> Interstitial.getImpressionData(
                testSuitePlacement.idString
            )
            Constants.AdType.REWARDED ->
                Rewarded.getImpressionData(testSuitePlacement.idString)
            else -> throw RuntimeException(
                "Trying to retrieve impression data from unsupported ad type " +
                        "${testSuitePlacement.adType} in a FullScreenPlacementDetails view"
            )
        }

    /**
     * If retrieveImpressionData returns null, !! throws a NullPointerException, and it propagates
     * because only InterruptedException and ExecutionException are caught and printed.
     */
    fun showRetrievedImpressionData() {
        try {
            val impressionData = retrieveImpressionData()
            showImpression(impressionData!!)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        }
    }

    /**
     * UI callbacks
     */
    private fun onRequestPlacementClicked(view: View) {
        // Reads testSuitePlacement once, so the ad type and id both come from the same placement.
        val testSuitePlacement = testSuitePlacement
        // The show button is not touched here; it stays in its current state until a later state
        // method changes it.
        progressSpinnerPlacementRequest.visibility = View.VISIBLE
        requestPlacementButton.isEnabled = false
        requestPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        val placementId = testSuitePlacement.id
        when (testSuitePlacement.adType) {
            Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                // The request is marked as a test-suite request and carries the ad unit id of
                // testSuiteAdUnit; the second argument is passed as null.
                SdkHolder.mediatingManager.requestPlacement(
                    MediationRequest(testSuitePlacement.adType, placementId)
                        .apply {
                            setTestSuiteRequest()
                            adUnitId = testSuiteAdUnit.adUnitId
                        },
                    null
                )
                // The cast throws ClassCastException if SdkHolder.analyticsReporter is any other
                // implementation.
                val analyticsReporter = SdkHolder.analyticsReporter as AnalyticsReporter
                val event = analyticsReporter.eventFactory.createEvent(
                    AnalyticsEventType.TEST_SUITE_REQUEST_FROM_PLACEMENT_SCREEN
                )
                val adTypeId = AdTypeMapper.toId(testSuitePlacement.adType)
                // The event data carries only the mapped ad type id and the placement id, and it
                // is flagged as not enabled.
                val placementData = PlacementEventData(null, null, adTypeId, placementId, null, null)
                placementData.enabled = false
                event.placementData = placementData
                EventSubmitter.submit(analyticsReporter.eventSender, event, "event", event, false)
            }
            else -> throw RuntimeException(
                "Trying to request Placement for unsupported ad type ${testSuitePlacement.adType}" +
                        " in a FullScreenPlacementDetails view"
            )
        }
    }

    /**
     * Only asks displayCallbacks to display the ad; button states change later, through the other
     * state methods.
     */
    private fun onShowPlacementClicked(view: View) {
        val testSuitePlacement = testSuitePlacement

        val placementId = testSuitePlacement.id
        when (testSuitePlacement.adType) {
            Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED -> {
                SdkHolder.displayCallbacks.displayAd(testSuitePlacement.adType, placementId, null)
                val analyticsReporter = SdkHolder.analyticsReporter as AnalyticsReporter
                val event = analyticsReporter.eventFactory.createEvent(
                    AnalyticsEventType.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN
                )
                val adTypeId = AdTypeMapper.toId(testSuitePlacement.adType)
                val placementData = PlacementEventData(null, null, adTypeId, placementId, null, null)
                placementData.enabled = false
                event.placementData = placementData
                EventSubmitter.submit(analyticsReporter.eventSender, event, "event", event, false)
            }
            else -> throw RuntimeException(
                "Trying to show unsupported ad type ${testSuitePlacement.adType}" +
                        " in a FullScreenPlacementDetails view"
            )
        }
    }
}
