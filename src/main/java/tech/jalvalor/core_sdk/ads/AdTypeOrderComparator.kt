/*
 * Orders AdFormat2 values by the first position of their a string in order. A value missing from
 * order gets -1 and so sorts before every listed one.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

class AdTypeOrderComparator(private val order: List<String>) : Comparator<AdFormat2>{

    override fun compare(
        format1: AdFormat2,
        format2: AdFormat2,
    ) = compareValues(
        order.indexOfFirst { it == format1.a },
        order.indexOfFirst { it == format2.a },
    )
}
