/*
 * Holds string-keyed values with fallback along a chain of provider maps; lookups check local
 * values, then each provider in turn, then the caller's default.
 */
package com.fyber.fairbid

abstract class ChainedValueMap {

    val values = HashMap<String, Any?>()
    private var defaultValueProvider: ChainedValueMap? = null

    /**
     * Walks up the provider chain by identity.
     */
    fun hasAncestor(other: ChainedValueMap): Boolean {
        defaultValueProvider?.run {
            if(this === other) return true
            return hasAncestor(other)
        }
        return false
    }

    internal open operator fun <T> get(key: String): T? = get(key, null)

    /**
     * A key mapped to null falls through: a local null with the provider holding 5 yields 5.
     */
    internal open operator fun <T> get(key: String, defaultValue: T?): T? = values[key] as T?
        ?: defaultValueProvider?.get<T>(key)
        ?: defaultValue

    internal fun put(key: String, value: Any?) {
        values[key] = value
    }

    // Rejects a provider that already falls back to this map, which would form a cycle
    fun setDefaultValueProvider(provider: ChainedValueMap){
        if(provider.hasAncestor(this)) throw AnalyticsConfigException()
        defaultValueProvider = provider
    }
}
