/*
 * Orders ad unit match records by name, lowercasing both with the US locale first so that "Banner"
 * and "banner" compare as equal.
 */
package com.fyber.fairbid

import java.util.Locale

class CaseInsensitiveNameComparator : Comparator<AdUnitMatchRecord> {
    override fun compare(
        adUnitMatchRecord: AdUnitMatchRecord,
        otherAdUnitMatchRecord: AdUnitMatchRecord
    ): Int {
        val adUnitName = adUnitMatchRecord.name.lowercase(Locale.US)
        val otherAdUnitName = otherAdUnitMatchRecord.name.lowercase(Locale.US)
        return adUnitName compareTo otherAdUnitName
    }
}
