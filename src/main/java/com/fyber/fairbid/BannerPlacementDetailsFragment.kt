/*
 * Drives a test-suite screen that shows and destroys a banner or MREC ad for one placement, and
 * keeps the show and destroy buttons, spinner and placeholders in step with the ad's state. A show
 * click builds a banner mediation request and hands it to the shared ad shower, cast to
 * BannerController, with the shared display manager as listener; it then dispatches an analytics
 * event. A destroy click tears the banner down, reports it and resets the views. onInitialize and
 * onTeardown install and clear a BannerEventListener in the shared test-suite state. The views are
 * lateinit and bound in onViewCreated, so any method that touches them before then throws.
 */
package com.fyber.fairbid

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R

internal class BannerPlacementDetailsFragment : TestSuitePlacementFragment2() {
    // Ad controller
    private val placementController: AdShower = SdkHolder.adShower()
    /**
     * Passed as the event listener for every showBanner call made from this screen.
     */
    private val adListener: DisplayManager = SdkHolder.displayManager() as DisplayManager

    // Views used as this is a banner ad
    private lateinit var showPlacementButton: View
    private lateinit var destroyPlacementButton: View
    private lateinit var progressSpinnerPlacementShow: View
    private lateinit var mrecOverlay: View
    private lateinit var destroyMrecBannerButton: Button
    private lateinit var mrecPlaceholder: ViewGroup
    private lateinit var bannerSpacePlaceHolderView: View

    /**
     * Read from the fragment arguments on each access; a missing key reads as false, which selects
     * a SMART banner instead of MREC.
     */
    private val isMrec: Boolean
        get() = arguments.getBoolean("IS_MREC")

    /**
     * Returns true only after it has used up a visible MREC overlay by hiding it and destroying
     * the ad; otherwise it changes nothing and returns false.
     */
    override fun isAuctionSupported(): Boolean {
        return if (mrecOverlay.visibility == View.VISIBLE) {
            mrecOverlay.visibility = View.GONE
            destroyPlacement()
            true
        } else false
    }

    /**
     * Puts the views back in the idle state like resetStatusViews does, but leaves the MREC
     * overlay's visibility as it is.
     */
    override fun hideAuctionSummaryDelayed() {
        super.hideAuctionSummaryDelayed()

        progressSpinnerPlacementShow.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.GONE

        destroyPlacementButton.isEnabled = false
        destroyPlacementButton.setBackgroundResource(
            R.drawable.fb_ts_button_background_disabled
        )

        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(
            R.drawable.fb_ts_button_background_default
        )
    }

    /**
     * Routes banner events from the shared test-suite state to this fragment until onTeardown
     * clears the callback again.
     */
    override fun onInitialize() {
        SdkHolder.testSuiteState().apply {
            pendingCallback.set(BannerEventListener(this@BannerPlacementDetailsFragment))
        }
    }

    override fun resetStatusViews() {
        super.resetStatusViews()

        progressSpinnerPlacementShow.visibility = View.GONE
        mrecOverlay.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.GONE

        destroyPlacementButton.isEnabled = false
        destroyPlacementButton.setBackgroundResource(
            R.drawable.fb_ts_button_background_disabled
        )

        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(
            R.drawable.fb_ts_button_background_default
        )
    }

    override fun onTeardown() {
        SdkHolder.testSuiteState().apply {
            pendingCallback.set(null)
        }
    }

    override fun refreshData() {
        loadPlacementData()

        refreshAdapters()

        // After the data reloads, a placement that is no longer available sends the user back
        // instead of showing stale details.
        if (!isPlacementAvailable()) {
            navigateBack()
            return
        }
    }

    override fun reloadPlacement() {
        // noop
    }

    /**
     * Accepts only BANNER placements; any other ad type throws, because this screen has no way to
     * tear other ad types down.
     */
    private fun destroyPlacement() {
        val testSuitePlacement = testSuitePlacement
        when (testSuitePlacement.adType) {
            Constants.AdType.BANNER -> {
                (placementController as BannerController).let {
                    // Locks on the controller instance, so the destroy does not interleave with
                    // other code that synchronizes on the same controller.
                    synchronized(it) {
                        it.destroyBanner(
                            testSuitePlacement.id,
                            null
                        )
                    }
                }
                // Reporting destroy
                with(SdkHolder.testSuiteComponent() as MediationEventReporter) {
                    val id = testSuitePlacement.id
                    val adType = testSuitePlacement.adType
                    // The payload carries only the mapped ad type id and the placement id, and it
                    // is marked non-blocking before dispatch.
                    val destroyFromPlacement =
                        eventFactory.createEvent(
                            AnalyticsEventType.TEST_SUITE_DESTROY_FROM_PLACEMENT_SCREEN
                        )
                        destroyFromPlacement.payload = EventPayload(
                            null,
                            null,
                            AdTypeMapper.toId(adType),
                            id,
                            null,
                            null
                        ).apply {
                            isBlocking = false
                        }
                    EventDispatchHelper.dispatch(
                        blockingEventSender,
                        destroyFromPlacement,
                        "event", destroyFromPlacement, false
                    )
                }
                // Re-enables show and disables destroy, so the placement can be shown again after
                // it is torn down.
                resetStatusViews()
            }
            else -> throw RuntimeException(
                "Unsupported ad type ${testSuitePlacement.adType} trying to " +
                        "destroyed in incompatible Fragment"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fb_fragment_banner_placement_details, container, false
    )

    /**
     * Destroys the banner by its string id when the views go away, so an ad shown here does not
     * outlive the screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        Banner.destroy(testSuitePlacement.idString)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showPlacementButton = view.findViewById(R.id.show_button)
        destroyPlacementButton = view.findViewById(R.id.destroy_button)
        progressSpinnerPlacementShow = view.findViewById(R.id.instance_status)
        mrecOverlay = view.findViewById(R.id.fb_mrec_overlay)
        destroyMrecBannerButton = view.findViewById(R.id.fb_mrec_banner_destroy_button)
        mrecPlaceholder = view.findViewById(R.id.fb_mrec_placeholder)
        bannerSpacePlaceHolderView = view.findViewById(R.id.fb_banner_placeholder)

        showPlacementButton.setOnClickListener {
            onShowClicked(this, it)
        }
        destroyPlacementButton.setOnClickListener {
            onDestroyClicked(this, it)
        }
        destroyMrecBannerButton.setOnClickListener {
            onMrecDestroyClicked(this, it)
        }

        // Starts in the idle state: spinner, overlay and banner placeholder hidden, destroy
        // disabled, show enabled.
        resetStatusViews()
    }

    /**
     * Runs when an impression arrives and switches the views to the shown state, the reverse of
     * resetStatusViews: the placeholder shows, destroy is enabled and show is disabled.
     */
    override fun showImpression(impressionData: ImpressionData) {
        super.showImpression(impressionData)

        progressSpinnerPlacementShow.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.VISIBLE

        destroyPlacementButton.isEnabled = true
        destroyPlacementButton.setBackgroundResource(
            R.drawable.fb_ts_button_background_default
        )

        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(
            R.drawable.fb_ts_button_background_disabled
        )
    }

    companion object {
        const val UNSET_VALUE = 0

        private fun onDestroyClicked(
            `object`: BannerPlacementDetailsFragment,
            v: View
        ) {
            `object`.destroyPlacement()
        }

        /**
         * Hides the overlay before destroying; destroyPlacement then resets the views, which hides
         * it again.
         */
        private fun onMrecDestroyClicked(
            `object`: BannerPlacementDetailsFragment,
            v: View
        ) {
            `object`.mrecOverlay.visibility = View.GONE
            `object`.destroyPlacement()
        }

        private fun onShowClicked(
            `object`: BannerPlacementDetailsFragment,
            v: View
        ) {
            // Clears any leftover state first, then shows the spinner and disables show, so a
            // second tap cannot send another request until an impression or a reset enables the
            // button again.
            `object`.resetStatusViews()

            val isMrec = `object`.isMrec

            `object`.progressSpinnerPlacementShow.visibility = View.VISIBLE

            `object`.showPlacementButton.isEnabled = false
            `object`.showPlacementButton.setBackgroundResource(
                R.drawable.fb_ts_button_background_disabled
            )

            // Properties useful for placement calls
            val placementId = `object`.testSuitePlacement.id
            val adType = `object`.testSuitePlacement.adType
            when (adType) {
                Constants.AdType.BANNER -> {
                    // Size depends on isMrec: true gives BannerSize.MREC and false gives
                    // BannerSize.SMART, both adaptive, passed as internal options on a BANNER
                    // request for this placement.
                    val request = MediationRequest(Constants.AdType.BANNER, placementId).also {
                        it.setInternalBannerOptions(
                                BannerOptions()
                                    .withSize(
                                        if (isMrec) BannerSize.MREC
                                        else BannerSize.SMART
                                    )
                                    .setAdaptive(true)
                                    .internalOptions
                            )
                    }
                    request.setTestSuiteRequest()
                    request.setAdUnitId(`object`.testSuiteAdUnit.adUnitId)
                    // Only MREC requests get the overlay and a container; for example, with isMrec
                    // false the banner gets no container from this screen and the overlay stays
                    // hidden.
                    if (isMrec) {
                        `object`.mrecOverlay.visibility = View.VISIBLE
                        // The safe call skips setting the container if the request has no internal
                        // banner options.
                        request.internalBannerOptions?.setContainer(`object`.mrecPlaceholder)
                    }
                    val internalEventListener = `object`.adListener

                    // Calling show
                    (`object`.placementController as BannerController).let {
                        // Uses the fragment's current activity as the display host, with the
                        // shared display manager as the listener.
                        it.showBanner(
                            `object`.activity,
                            request,
                            internalEventListener
                        )
                    }

                    // Reporting show
                    with(SdkHolder.testSuiteComponent() as MediationEventReporter) {
                        // Reads the same ad type again, which is BANNER inside this branch, for
                        // the show report.
                        val adType1 = `object`.testSuitePlacement.adType
                        val showFromPlacement = eventFactory.createEvent(
                            AnalyticsEventType.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN
                        )
                            showFromPlacement.payload = EventPayload(
                                null, null,
                                AdTypeMapper.toId(adType1), placementId, null, null
                            ).apply {
                                isBlocking = false
                            }
                        // Sends the show event through the blocking sender, with its payload
                        // marked non-blocking as in destroyPlacement.
                        EventDispatchHelper.dispatch(
                            this.blockingEventSender,
                            showFromPlacement, "event", showFromPlacement, false
                        )
                    }
                }
                else -> throw RuntimeException(
                    "Unsupported ad type ${`object`.testSuitePlacement.adType} trying to " +
                            "be displayed in incompatible Fragment"
                )
            }
        }
    }
}
