/*
 * Json settings that skip unknown keys and accept loosely formatted input.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.service

import kotlinx.serialization.json.JsonBuilder

internal val LenientJsonConfig: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    isLenient = true
}
