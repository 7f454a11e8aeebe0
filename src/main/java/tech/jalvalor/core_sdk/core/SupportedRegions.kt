package tech.jalvalor.core_sdk.core

import java.util.Locale

/** The region codes the SDK can run for: the ISO 3166 country codes, lower case. */
internal object SupportedRegions {
    val regions: Set<String> = Locale.getISOCountries().map { it.lowercase() }.toSet()
}
