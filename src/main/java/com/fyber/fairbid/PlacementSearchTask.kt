/*
 * Filters test-suite placements by a space-separated query and posts the matches to the handler,
 * which swaps them into the listener's fragment adapter and refreshes it.
 */
package com.fyber.fairbid

import android.os.Handler

class PlacementSearchTask internal constructor(
    private val placements: List<TestSuitePlacement>,
    private val query: String,
    private val listener: PlacementSearchListener?,
    private val handler: Handler?
) : Runnable {

    override fun run(){

         placements.filter {
            // An empty query keeps every placement; otherwise each word must match, e.g. "ad unit"
            // needs both "ad" and "unit".
            return@filter query.isEmpty() || query.split(" ").all { chunk ->
                containsText(it, chunk)
            }
        }.also {
            // With a null handler, as in EMPTY, the filtered list is dropped.
            handler?.post { applyResults(it) }
        }
    }

    private fun applyResults(results: List<TestSuitePlacement>) {
        listener?.fragment?.adapter?.apply {
            placements = results
            notifyDataSetChanged()
        }
    }

    companion object {
        internal val EMPTY =
            PlacementSearchTask(emptyList(), "", null, null)
    }

}
