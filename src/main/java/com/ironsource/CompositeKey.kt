/*
 * Builds a key by joining identifier and base constant with an underscore.
 */
package com.ironsource

class CompositeKey(private val identifier: String, private val baseConst: String) {
    fun buildKey(): String {
        return "${identifier}_${baseConst}"
    }
}
