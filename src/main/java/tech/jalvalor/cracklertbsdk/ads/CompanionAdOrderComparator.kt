/*
 * Orders companion ads by the rank their MIME type has in the given map; unranked types sort last.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.CompanionAd

internal class CompanionAdOrderComparator(
    private val order: Map<String, Int>
) : Comparator<CompanionAd> {

    override fun compare(
        first: CompanionAd,
        second: CompanionAd
    ): Int = compareValues(
        order[first.mimeType] ?: Int.MAX_VALUE,
        order[second.mimeType] ?: Int.MAX_VALUE,
    )
}
