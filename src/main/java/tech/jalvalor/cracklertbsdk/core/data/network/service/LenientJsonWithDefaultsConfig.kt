/*
 * The same lenient Json settings, plus coercing nulls and unknown enum values into property
 * defaults where a default exists.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.service

import kotlinx.serialization.json.JsonBuilder

internal val LenientJsonWithDefaultsConfig: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
}
