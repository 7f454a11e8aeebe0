package tech.jalvalor.cracklertbsdk

/** The ad format names the RTB server is told in the Ad-Format-Type header, by ad unit type. */
internal object AdFormats {
    fun formatType(adUnitType: Int): String = when (adUnitType) {
        1 -> "banner"
        2 -> "interstitial"
        3 -> "rewarded"
        4 -> "native"
        else -> "unknown"
    }
}
