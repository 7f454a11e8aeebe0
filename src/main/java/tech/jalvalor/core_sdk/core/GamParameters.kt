/*
 * Holds two optional flags, serialized under the names a and b and both defaulting to false;
 * enabled simply exposes adsEnabled.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Parameters for GAM
 */
@Serializable
data class GamParameters(
    @SerialName("a")
    val adsEnabled: Boolean? = false,
    @SerialName("b")
    var limitAds: Boolean? = false,
) {
    override fun toString(): String = "GamParameters(a=$adsEnabled, b=$limitAds)"

    val enabled: Boolean? get() = adsEnabled
}
