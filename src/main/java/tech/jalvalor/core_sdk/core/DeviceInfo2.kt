/*
 * Serializable record of thirteen string properties with no defaults, so decoding fails if any
 * field is missing from the input.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class DeviceInfo2(
    val name: String,
    val version: String,
    val type: String,
    val format: String,
    val region: String,
    val platform: String,
    val locale: String,
    val model: String,
    val manufacturer: String,
    val osVersion: String,
    val carrier: String,
    val connectionType: String,
    val sessionId: String
)
