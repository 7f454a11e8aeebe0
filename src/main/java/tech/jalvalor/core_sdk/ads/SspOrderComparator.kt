/*
 * Orders AdFormat2 values by where their label first appears in the order list.
 */
package tech.jalvalor.core_sdk.ads

internal class SspOrderComparator(private val order: List<String>) : Comparator<tech.jalvalor.core_sdk.core.AdFormat2> {
    override fun compare(first: tech.jalvalor.core_sdk.core.AdFormat2, second: tech.jalvalor.core_sdk.core.AdFormat2): Int {
        // An unlisted label gets -1 and sorts first; with order [a, b], labels b, x, a sort as x,
        // a, b.
        val p = order.indexOfFirst { it == first.label }
        val q = order.indexOfFirst { it == second.label }
        return p.compareTo(q)
    }
}
