/*
 * Orders VAST icons by a MIME-type rank map, lower rank first, placing icons whose type is absent
 * from the map after all ranked ones.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.Icon

class IconMimeTypeComparator(private val sortMap: Map<String, Int>) : Comparator<Icon> {
    override fun compare(o1: Icon, o2: Icon): Int {
        return compareValues(
                sortMap[o1.mimeType] ?: Int.MAX_VALUE,
                sortMap[o2.mimeType] ?: Int.MAX_VALUE
        )
    }
}
