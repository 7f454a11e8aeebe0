/*
 * Case-insensitive substring search over a match record's name, id, ad type and each ad unit's
 * label and identifier; it returns true at the first match.
 */
package com.fyber.fairbid

internal object TextMatcher {
    fun containsText(adUnitMatchRecord: AdUnitMatchRecord, text: String): Boolean {
        return sequenceOf(
            adUnitMatchRecord.name,
            adUnitMatchRecord.id.toString(),
            adUnitMatchRecord.adType.toString()
        ).plus(
            adUnitMatchRecord.adUnits.asSequence()
                .flatMap {
                    // Ad units add the strings from getSearchStrings, so the searched ad-unit
                    // fields are chosen there.
                    getSearchStrings(it).asSequence()
                }
        ).any {
            it.contains(text, ignoreCase = true)
        }
    }

    fun getSearchStrings(adUnitInfo: AdUnitInfo): List<String> {
        return listOf(adUnitInfo.label, adUnitInfo.identifier)
    }
}
