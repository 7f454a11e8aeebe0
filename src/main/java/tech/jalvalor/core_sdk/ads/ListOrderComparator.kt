/*
 * Sorts AdFormat2 items by where their label first appears in order. A label missing from the list
 * gets index -1 and sorts before every listed one.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

internal class ListOrderComparator(private val order: List<String>) : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        val x = a as AdFormat2
        val i = order.indexOfFirst { it == x.label }
        val y = b as AdFormat2
        val j = order.indexOfFirst { it == y.label }
        return compareValues(i, j)
    }
}
