/*
 * Orders icons by their MIME type's rank in the given map; a type absent from the map ranks
 * Int.MAX_VALUE.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.Icon

internal class CreativeOrderComparator(
    private val order: Map<String, Int>
) : Comparator<Icon> {

    override fun compare(
        first: Icon,
        second: Icon
    ): Int = compareValues(
        order[first.mimeType] ?: Int.MAX_VALUE,
        order[second.mimeType] ?: Int.MAX_VALUE,
    )
}
