/*
 * Passes filtered placement lists from a ListFilterCallback to the placements fragment unchanged.
 */
package com.fyber.fairbid

internal class ListFilteredFunctionAdapter(
    private val targetFunction: TestSuitePlacementsFragment
) : ListFilterCallback {

    override fun onListFiltered(placements: List<Any>) {
        targetFunction.onListFiltered(placements)
    }
}
