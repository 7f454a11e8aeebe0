/*
 * Builds a fixed string by converting each code in the embedded list to a character and joining
 * them in order; KeyComposer uses it as one key part.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

internal object KeyAlphabetProvider {

    @Keep
    fun alphabet(): String {
        val units: List<Int> = listOf(
            120, 100, 104, 103,
            102, 112, 115, 109,
            121, 114, 97, 106,
            98, 111, 113, 108,
            116, 99, 119, 122,
            118, 110, 107, 97,
            100, 104, 115, 118,
            102, 106, 49, 109
        )
        val alphabet: String = units.joinToString(separator = "", transform = { it.toChar().toString() })
        return alphabet
    }

}
