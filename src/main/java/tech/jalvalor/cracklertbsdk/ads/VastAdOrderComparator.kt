/*
 * Orders companion ads by the rank of their MIME type in a supplied map, lower first; unranked
 * types map to Int.MAX_VALUE and sort last.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.CompanionAd

class VastAdOrderComparator(private val sortMap: Map<String, Int>) : Comparator<CompanionAd> {
    override fun compare(o1: CompanionAd, o2: CompanionAd): Int {
        return compareValues(
                sortMap[o1.mimeType] ?: Int.MAX_VALUE,
                sortMap[o2.mimeType] ?: Int.MAX_VALUE
        )
    }
}
