/*
 * Groups the parsed SDK settings into one immutable value: network, exchange, adapter and
 * placement setups, active-user reporting URL and cooldown, ad transparency, test suite popup and
 * an optional error setup.
 */
package com.fyber.fairbid

import com.fyber.fairbid.sdk.configs.adtransparency.AdTransparencyConfiguration

data class FullConfig(
    val sdkConfig: SdkConfiguration,
    val networksConfiguration: NetworksConfiguration,
    val exchangeData: Map<String, Offer>,
    val reportActiveUserUrl: String?,
    val reportActiveCooldownInSec: Int,
    val adapterConfigurations: List<AdapterConfiguration>,
    val placements: Map<String, Int?>,
    val adTransparencyConfiguration: AdTransparencyConfiguration,
    val testSuitePopupEnabled: Boolean,
    val errorConfiguration: ErrorConfiguration?
)
