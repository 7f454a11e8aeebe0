/*
 * Backs a list that shows each mediation network's integration and start status. A Handler message
 * replaces the whole row list and triggers a redraw. Each row is bound into a two-line layout. Its
 * status text, text style and warning icon are chosen from the row's integration state, start
 * future, permissions and version check. Rows whose start is still pending register a listener
 * that redraws the list on the main thread once the start finishes.
 */
package com.fyber.fairbid

import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.sdk.R

internal class NetworkStatusAdapter(inflater: LayoutInflater) :
    BaseListAdapter(inflater), Handler.Callback {

    /**
     * Empty until the first Handler message arrives, so the list starts with no rows; it is only
     * ever replaced whole.
     */
    private var items: List<AdapterStatus> = emptyList()

    override fun getCount(): Int {
        return items.size
    }

    override fun getRowItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun newView(inflater: LayoutInflater, position: Int, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.fb_row_info_two_lines, parent, false)
    }

    override fun bindView(view: View, item: Any?) {
        bindRow(view, item as AdapterStatus)
    }

    private fun bindRow(view: View, row: AdapterStatus) {
        val returnLine = view.findViewById<TextView>(R.id.text_first_line)
        val statusLine = view.findViewById<TextView>(R.id.text_second_line)
        val testModeText = view.findViewById<TextView>(R.id.testmode_text_view)
        val primaryIcon = view.findViewById<ImageView>(R.id.primary_icon)
        val secondaryIcon = view.findViewById<ImageView>(R.id.secondary_icon)

        returnLine.text = row.displayName
        returnLine.contentDescription = row.displayName

        // The warning icon is always set, but every integrated branch hides it; only the failure
        // branch shows it.
        secondaryIcon.setImageResource(R.drawable.fb_ic_warning)
        primaryIcon.setImageResource(row.iconResId)

        val startFuture = row.startFuture
        // A start result that cannot be read counts as a failed start
        val atLeastOneAdapterFailedToStart = if (startFuture.isDone) {
            var started: Any? = false
            if (startFuture.isDone) {
                try {
                    started = startFuture.get()
                } catch (e: Exception) {
                    Logger.debug("Error getting the result - $e")
                }
            }
            !(started as Boolean)
        } else {
            false
        }
        val resources = view.resources
        // An integrated row that did not fail goes to the success, warning or not-started
        // branches. Anything else goes to the error branch, including an integrated row whose
        // start failed.
        if (row.isIntegrated() && !atLeastOneAdapterFailedToStart) {
            // A recorded startError also routes here while the future is still pending, so the row
            // shows success or warnings rather than "not started yet".
            if (startFuture.isDone || row.startError != null) {
                // Missing permissions and a dependency version mismatch downgrade the row to the
                // warning style but keep the icon hidden. With neither of them, the row shows the
                // success text.
                if (!row.hasMissingPermissions() && !row.dependencyVersionMismatch) {
                    secondaryIcon.visibility = View.GONE
                    statusLine.setText(R.string.fb_ts_mediation_network_status_success)
                    statusLine.setTextAppearance(
                        view.context,
                        R.style.FB_ListView_TextAppearance
                    )
                } else {
                    secondaryIcon.visibility = View.GONE

                    // At least one message is always added here, because this branch needs one of
                    // the two conditions; with both, the joined text becomes a two-line bulleted
                    // list.
                    val textsList = arrayListOf<String>()
                    if (row.hasMissingPermissions()) {
                        textsList.add(
                            resources.getString(
                                R.string.fb_ts_mediation_network_status_missing_permissions
                            )
                        )
                    }
                    if (row.dependencyVersionMismatch) {
                        textsList.add(
                            resources.getString(
                                R.string.fb_ts_network_dependencies_version_do_not_match
                            )
                        )
                    }
                    statusLine.text = joinStatusMessages(textsList)
                    statusLine.setTextAppearance(
                        view.context,
                        R.style.FB_ListView_TextAppearance_Warning
                    )
                }
            } else {
                secondaryIcon.visibility = View.GONE
                var notStartedTxt =
                    resources.getString(R.string.fb_ts_network_adapter_not_started_yet)

                if (row.hasMissingPermissions() || row.dependencyVersionMismatch) {
                    val textsList = arrayListOf<String>()
                    textsList.add(notStartedTxt)

                    if (row.hasMissingPermissions()) {
                        textsList.add(
                            resources.getString(
                                R.string.fb_ts_mediation_network_status_missing_permissions
                            )
                        )
                    }
                    if (row.dependencyVersionMismatch) {
                        textsList.add(
                            resources.getString(
                                R.string.fb_ts_network_dependencies_version_do_not_match
                            )
                        )
                    }

                    // The list here has at least two entries, so the join always yields bullets.
                    // For example, [not started, missing permissions] becomes "⦿ not started\n⦿
                    // missing permissions".
                    notStartedTxt = joinStatusMessages(textsList)
                    val coloredText = SpannableStringBuilder(notStartedTxt)
                    // The span covers everything after the first newline. The first bullet (not
                    // started) keeps the normal color, and every later message takes the troubled
                    // color.
                    coloredText.setSpan(
                        ForegroundColorSpan(resources.getColor(R.color.fb_ts_troubled)),
                        notStartedTxt.indexOf("\n") + 1,
                        notStartedTxt.length,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )

                    statusLine.setTextAppearance(
                        view.context,
                        R.style.FB_ListView_TextAppearance
                    )
                    statusLine.text = coloredText
                } else {
                    statusLine.text = notStartedTxt
                    statusLine.setTextAppearance(view.context, R.style.FB_ListView_TextAppearance)
                }

                // Refresh the status once the start future is done
                startFuture
                    .addListener({
                        // The redraw rebinds every visible row, and each row that is still pending
                        // adds another listener. Listeners run on the main thread executor because
                        // adapter notifications touch views.
                        notifyDataSetChanged()
                    }, SdkHolder.instance.mainThreadExecutor())
            }
        } else {
            // The failure branch shows the warning icon and lists every cause that applies, in a
            // fixed order.
            secondaryIcon.visibility = View.VISIBLE

            val textsList = arrayListOf<String>()
            if (!row.sdkPresent) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_missing_sdk
                    )
                )
            }

            if (!row.dashboardConfigPresent) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_no_dashboard_config
                    )
                )
            }

            if (!row.credentialsPresent) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_missing_credentials
                    )
                )
            }

            if (row.missingActivities.isNotEmpty()) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_missing_activities
                    )
                )
            }

            if (row.hasMissingPermissions()) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_missing_permissions
                    )
                )
            }

            if (row.autoRequestConfig() == TriState.TRUE) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_mediation_network_status_below_minimum_version,
                        row.minimumVersionProvider(),
                        row.minimumVersion
                    )
                )
            }

            if (atLeastOneAdapterFailedToStart) {
                textsList.add(
                    resources.getString(
                        R.string.fb_ts_network_adapter_failed_to_start
                    )
                )
            }

            // If none of the checks matches, the joined text is empty, and the row shows only the
            // error styling and the icon.
            statusLine.text = joinStatusMessages(textsList)
            statusLine.setTextAppearance(view.context, R.style.FB_ListView_TextAppearance_Error)
        }

        // The test-mode label depends only on integration and the test-mode flag, not on the start
        // result. A row in the error branch because its start failed can still show it.
        if (row.isIntegrated() && row.testModeProvider()) {
            testModeText.visibility = View.VISIBLE
            testModeText.setText(R.string.testMode_on)
        } else {
            testModeText.visibility = View.GONE
        }
    }

    companion object {
        /**
         * A single message is shown as is; two or more become bullets separated by newlines; an
         * empty list gives an empty string.
         */
        fun joinStatusMessages(textsList: ArrayList<String>): String {
            return when {
                textsList.isEmpty() -> {
                    ""
                }

                textsList.size == 1 -> {
                    textsList[0]
                }

                else -> {
                    "⦿ " + TextUtils.join("\n⦿ ", textsList)
                }
            }
        }
    }

    /**
     * Expects msg.obj to be a List<AdapterStatus>. The cast is unchecked, so a wrong element type
     * only fails later when a row is bound. Returning true marks the message as handled.
     */
    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message): Boolean {
        items = msg.obj as List<AdapterStatus>
        notifyDataSetChanged()

        return true
    }
}
