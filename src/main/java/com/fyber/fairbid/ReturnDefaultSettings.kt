/*
 * A ConfigSection that returns the wrapped defaultSettings section itself for every key, with or
 * without a default value.
 */
package com.fyber.fairbid

internal class ReturnDefaultSettings(
    private val defaultSettings: ConfigSection
) : ConfigSection() {
    override fun get(key: String): Any {
        return defaultSettings
    }

    override fun get(key: String, defaultValue: Any?): Any {
        return defaultSettings
    }
}
