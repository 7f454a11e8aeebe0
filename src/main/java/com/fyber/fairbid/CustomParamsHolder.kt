/*
 * Wraps a map of custom parameters as a CustomParams object, exposing it through the customParams
 * property.
 */
package com.fyber.fairbid

class CustomParamsHolder(
    val customParams: Map<*, *>,
) : CustomParams {
    override fun params(): Map<*, *> {
        throw NullPointerException()
    }
}
