/*
 * Adds the Soomla integration flag to the event's custom data; the holder must be SessionData.
 */
package com.fyber.fairbid

fun TestSuiteEvent.putSoomlaIntegrated(dataHolder: DataHolder) {
    customData.put(
        "soomla_integrated",
        (dataHolder as SessionData).soomlaIntegrated.value as Boolean
    )
}
