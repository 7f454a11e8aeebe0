/*
 * Sets Json options so unknown keys are ignored and unusable input values fall back to property
 * defaults.
 */
package tech.jalvalor.core_sdk.core

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(b: JsonBuilder) {
        b.ignoreUnknownKeys = true
        b.coerceInputValues = true
    }
}
