/*
 * Builds readable benchmark log text. formatBox draws a box-drawing frame around a title and a
 * body, and padLines supplies the framed rows it stacks between border lines. The info helpers
 * describe a network result, a mediation request or a time span as TreeNode trees of labels for
 * such output. isEnabled caches whether the FairBidBenchmark tag is loggable at VERBOSE.
 */
package com.fyber.fairbid

import android.util.Log
import android.view.Gravity
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Framework
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal abstract class BenchmarkUtils {
    companion object {
        /**
         * Lazy, so the log tag is checked once on first access and a later change of log level
         * does not alter this value.
         */
        val isEnabled by lazy { isBenchmarkLoggable() }

        fun isBenchmarkLoggable() =
            Log.isLoggable("FairBidBenchmark", Log.VERBOSE)

        /**
         * A null title or text counts as empty, and a blank section is left out; for the title,
         * its divider goes too. Width is the longest line of either section plus 2. Example: title
         * "Req" and text "abc\nde" give width 5, a top of five ━, and rows "┃ Req ┃", "┃ abc ┃",
         * "┃ de  ┃".
         */
        fun formatBox(title: String?, text: String?): String {
            // Tabs become two spaces before measuring so the width matches the text that is drawn.
            val contentText = (text ?: "").replace("\t", "  ")
            val titleText = (title ?: "").replace("\t", "  ")

            val width = max(
                titleText.lines().maxByOrNull { it.length }?.length ?: 0,
                contentText.lines().maxByOrNull { it.length }?.length ?: 0
            ) + 2

            return buildString {
                append("┏")
                append("━".repeat(width))
                append("┓\n")

                if (titleText.isNotBlank()) {
                    append(padLines(width, titleText))
                    append("\n┠")
                    append("─".repeat(width))
                    append("┨\n")
                }

                if (contentText.isNotBlank()) {
                    append(padLines(width, contentText))
                    appendLine()
                }

                // With both sections blank, the box is only this line under the top border, each 2
                // wide.
                append("┗").append("━".repeat(width)).append("┛")
            }
        }

        /**
         * The fetch result child is appended after instance id and pricing value, so when present
         * it is always last.
         */
        fun networkResultInfo(networkResult: NetworkResult) = TreeNode(
            "Network name: ${networkResult.networkModel.name}",
            mutableListOf(
                TreeNode("instance id: ${networkResult.networkModel.instanceId}", emptyList()),
                TreeNode("pricing value: ${networkResult.pricingValue}", emptyList()),
            ).apply {
                val fetchResult = networkResult.fetchResult
                val fetchFailure = fetchResult.fetchFailure

                // results that were never requested are left out
                if (fetchResult.isSuccess || fetchFailure?.errorType != RequestFailure.NOT_YET_REQUESTED) {
                    // A success prints Fill; otherwise the failure's string form is used, which is
                    // "null" when there is no failure object, since that case also passes the
                    // check above.
                    val resultString = if (fetchResult.isSuccess) "Fill" else "${fetchFailure}"
                    add(TreeNode("fetch result: $resultString", emptyList()))
                }
            }
        )

        /**
         * A null request yields a single child saying so; otherwise three flag children, plus a
         * Banner subtree only when the ad type is BANNER.
         */
        fun requestInfo(mediationRequest: MediationRequest?): TreeNode =
            TreeNode(
                "Request",
                mutableListOf<TreeNode>().apply {
                    if (mediationRequest != null) {
                        add(TreeNode("Mediation session id: ${mediationRequest.mediationSessionId}", emptyList()))
                        add(TreeNode("Is auto-request: ${mediationRequest.isAutoRequest}", emptyList()))
                        add(TreeNode("Is testsuite request: ${mediationRequest.isTestSuiteRequest}", emptyList()))

                        if (mediationRequest.adType == Constants.AdType.BANNER) {
                            add(
                                TreeNode(
                                    "Banner", listOf(
                                        TreeNode("Is refresh: ${mediationRequest.isRefresh}", emptyList()),
                                        mediationRequest.internalBannerOptions?.let {
                                            // A set container wins over position, whatever the
                                            // gravity; positions other than TOP and BOTTOM show
                                            // "No idea", and any size other than SMART is labeled
                                            // MREC.
                                            TreeNode(
                                                "Options:", listOf(
                                                    TreeNode(
                                                        if (it.container != null) "User managed view"
                                                        else if (it.position == Gravity.TOP) "Shown at the top"
                                                        else if (it.position == Gravity.BOTTOM) "Shown at the bottom"
                                                        else "No idea",
                                                        emptyList()
                                                    ),
                                                    TreeNode(if (it.bannerSize == BannerSize.SMART) "SMART" else "MREC", emptyList()),
                                                    TreeNode(if (it.isAdaptive) "Adaptive" else "Non adaptive", emptyList()),
                                                    TreeNode("Refresh mode - ${it.refreshMode}", emptyList())
                                                )
                                            )
                                        } ?: TreeNode("Options: No banner options", emptyList()),
                                        TreeNode("Is this using a popup window: ${Framework.framework == "unity3d"}", emptyList())
                                    )
                                )
                            )
                        }
                    } else {
                        add(TreeNode("No mediation request", emptyList()))
                    }
                }
            )

        /**
         * Duration is endTime minus startTime in milliseconds, e.g. 1000 to 3500 gives 2.5s; an
         * end before the start gives a negative duration.
         */
        fun timelineInfo(description: String, startTime: Long, endTime: Long) =
            TreeNode(
                description, listOf(
                    TreeNode("Start time: - ${startTime.formatTime()}", emptyList()),
                    TreeNode("End time: - ${endTime.formatTime()}", emptyList()),
                    TreeNode("Duration - ${(endTime - startTime).toDuration(DurationUnit.MILLISECONDS)}", emptyList())
                )
            )

        /**
         * The value is formatted as epoch milliseconds in the default time zone. Below one hour
         * the hour field is replaced by a literal "00". For example, 90500 gives "00:01:30.500" in
         * a zone offset by whole hours.
         */
        fun Long.formatTime(): String {
            return if (this >= TimeUnit.HOURS.toMillis(1)) {
                String.format(Locale.ENGLISH, "%1\$tH:%1\$tM:%1\$tS.%1\$tL", this)
            } else {
                String.format(Locale.ENGLISH, "00:%1\$tM:%1\$tS.%1\$tL", this)
            }
        }

        /**
         * Each line becomes "┃ " plus the line padded to width − 1 plus "┃", so every row's
         * interior is width characters, matching the borders. Lines never exceed width − 2, so
         * none is cut. Rows are joined by newlines with none after the last, which is why
         * formatBox adds its own breaks.
         */
        private fun padLines(width: Int, text: String) = buildString {
            text.lines().forEachIndexed { index, line ->
                if (index > 0) appendLine()
                append("┃ ")
                append(line.padEnd(width - 1))
                append("┃")
            }
        }
    }
}
