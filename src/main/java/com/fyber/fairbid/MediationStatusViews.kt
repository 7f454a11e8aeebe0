/*
 * Renders the test-suite mediation status panel as happy or sad. updateMediationStatusView reads
 * the mediation analysis from the SDK holder, counts failing networks with countFailingNetworks
 * and checks for a missing application ID. From those results it picks the background, icon,
 * header, summary text and colours. On the main screen, both it and setupPlacementsView hide the
 * close and back buttons, indent the header by 20dp and apply a fixed minimum entry height.
 */
package com.fyber.fairbid

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.fyber.FairBid
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.sdk.R

/**
 * Example: with 4 failing networks and exactly one enabled AdMob/GAM entry lacking a placement ID,
 * the result is 3; with two such entries it stays 4.
 */
fun countFailingNetworks(mediationAnalysis: RelevantNetworksHolder): Int {
    val relevantNetworks = mediationAnalysis.relevantNetworks
    // A network counts as failing unless it is set up, free of issues and not misconfigured.
    var failingNetworksCount = relevantNetworks.count { !(it.isSetUp() && !it.hasIssues() && !it.isMisconfigured) }

    // a single AdMob/GAM entry matching these flags is not counted as failing
    val gamNetworksWithoutPlacementId = relevantNetworks
        .filter { it.network in setOf(Network.ADMOB, Network.GAM) }
        .filter { it.isEnabled && !it.hasPlacementId }
    // Only exactly one match lowers the count; zero matches, or two or more, leave it unchanged.
    if (gamNetworksWithoutPlacementId.size == 1) {
        failingNetworksCount--
    }
    return failingNetworksCount
}

/**
 * Does nothing off the main screen; otherwise it restyles the placements panel with the same
 * button hiding, 20dp indent and minimum height that updateMediationStatusView applies to the
 * status frame.
 */
fun setupPlacementsView(view: View, isMainScreen: Boolean) {
    if (isMainScreen) {
        view.findViewById<View>(R.id.TestSuite_Placements).apply {
            setBackgroundResource(R.drawable.fb_ts_placements)

            findViewById<View>(R.id.TestSuite_CloseImageButton).visibility = View.GONE
            findViewById<View>(R.id.back).visibility = View.GONE

            findViewById<TextView>(R.id.placements_header).apply {
                // The cast assumes a RelativeLayout parent; 20dp is converted to pixels using
                // display density, for example 60px at density 3, and written to both start and
                // left margins so either margin resolution sees it.
                val updatedParams = (layoutParams as RelativeLayout.LayoutParams)
                val textMarginStartIntPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics
                ).toInt()
                updatedParams.marginStart = textMarginStartIntPx
                updatedParams.leftMargin = textMarginStartIntPx
            }
            minimumHeight = resources.getDimension(R.dimen.fb_ts_main_screen_entries_height).toInt()
        }
    }
}

/**
 * Main-screen styling runs before the analysis check, so it is applied even when the method
 * returns early.
 */
internal fun updateMediationStatusView(view: View, isMainScreen: Boolean) {
    val context = view.context
    val statusFrameView: View = view.findViewById(R.id.TestSuite_StatusFrame)

    if (isMainScreen) {
        statusFrameView.findViewById<View>(R.id.TestSuite_CloseImageButton).visibility = View.GONE
        statusFrameView.findViewById<View>(R.id.back).visibility = View.GONE

        statusFrameView.findViewById<TextView>(R.id.TestSuite_StatusMediationHeader).apply {
            val updatedParams = (layoutParams as RelativeLayout.LayoutParams)
            val textMarginStartIntPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics
            ).toInt()
            updatedParams.marginStart = textMarginStartIntPx
            updatedParams.leftMargin = textMarginStartIntPx
        }

        statusFrameView.minimumHeight = statusFrameView.resources
            .getDimension(R.dimen.fb_ts_main_screen_entries_height).toInt()
    }

    val statusIcon: ImageView = view.findViewById(R.id.TestSuite_StatusIcon)
    val summary: TextView = view.findViewById(R.id.TestSuite_MediationSummaryLabel)
    val header: TextView = view.findViewById(R.id.TestSuite_TitleLabel)
    val mediationHeader: TextView = view.findViewById(R.id.TestSuite_StatusMediationHeader)
    val backButton: ImageView = view.findViewById(R.id.back)
    val closeButton: ImageView = view.findViewById(R.id.TestSuite_CloseImageButton)

    val mediationAnalysis = SdkHolder.getMediationManager().mediationAnalysis
    // Without an analysis no status can be derived, so the view keeps whatever content it already
    // had.
    if (mediationAnalysis == null) {
        Logger.warn("MediationOverviewStatusView - unable to set up the view correctly: mediation analysis is null")
        return
    }

    val failingNetworksCount = countFailingNetworks(mediationAnalysis)
    // Null and empty application IDs both count as missing and force the sad state, even with zero
    // failing networks.
    val hasMissingApplicationId = FairBid.getApplicationId().isNullOrEmpty()

    // Any failing network or a missing application ID selects the sad state; the background is a
    // drawable on the main screen and a colour resource elsewhere.
    if (failingNetworksCount > 0 || hasMissingApplicationId) {
        // sad smiley
        statusFrameView.setBackgroundResource(
            if (isMainScreen) R.drawable.fb_ts_sad else R.color.fb_ts_sad_background
        )
        statusIcon.setImageResource(R.drawable.fb_ic_smiley_sad)

        header.setText(R.string.fb_ts_mediation_status_sad)

        // select the summary
        val summaryResId: Int = when {
            // The main screen gets the hint variant of the sad summary.
            isMainScreen ->
                R.string.fb_ts_mediation_summary_sad_main_screen_hint
            else ->
                R.string.fb_ts_mediation_summary_sad
        }

        // The summary is built from up to two parts: the plugin-issues message followed by a blank
        // line, then the failing-network sentence.
        var summaryText = ""
        if (hasMissingApplicationId) {
            summaryText = context.getString(R.string.fb_ts_plugin_issues_found) + "\n\n"
        }
        if (failingNetworksCount > 0) {
            // Formatted with the failing and total counts, for example 2 and 7 when two of seven
            // relevant networks fail.
            summaryText += context.getString(summaryResId, failingNetworksCount, mediationAnalysis.relevantNetworks.size)
        }
        summary.text = summaryText

        // set the red color
        val red = ResourcesCompat.getColor(view.resources, R.color.fb_ts_sad_stroke, null)

        // The happy branch sets no text colour or icon filter, so whatever the layout or an
        // earlier call applied stays in place.
        listOf(header, summary, mediationHeader).forEach { it.setTextColor(red) }
        listOf<ImageView>(backButton, closeButton).forEach { it.setColorFilter(red) }
    } else {
        // happy smiley
        statusFrameView.setBackgroundResource(
            if (isMainScreen) R.drawable.fb_ts_happy else R.color.fb_ts_happy
        )
        statusIcon.setImageResource(R.drawable.fb_ic_smiley_happy)

        header.setText(R.string.fb_ts_mediation_status_happy)
        summary.setText(R.string.fb_ts_mediation_summary_happy)
    }
}
