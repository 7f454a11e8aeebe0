/*
 * Derives a short key string from four parts supplied by KeyBuilder, KeyAlphabetProvider,
 * KeySuffixProvider and Base64KeyProvider. Each part is normalized, and the characters common to
 * all normalized parts form a pool. Selected positions of that pool are then joined into the
 * result. The result depends on every part, so changing any provider changes the key.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Locale

/**
 * Key parts composition logic
 */
internal object KeyComposer {

    @Keep
    fun compose(): String {
        // These are positions into the shared pool and may repeat; any position at or past the
        // pool's length is dropped, so the output can be shorter than sixteen characters.
        val idx: List<Int> = listOf(
            1, 2,
            4, 5,
            7, 10,
            12, 11,
            4, 2,
            5, 6,
            11, 12,
            13, 6
        )

        val parts: List<String> = listOf(
            KeyBuilder.z(),
            KeyAlphabetProvider.alphabet(),
            KeySuffixProvider.suffix(),
            Base64KeyProvider.prefix()
        )

        // Normalizing maps 1, 3 and 8 to letters and lowercases everything, so a digit variant in
        // one part still matches the letter in another.
        val normalized: List<String> = parts.map { part ->
            part.replace("1", "i")
                .replace("3", "e")
                .replace("8", "b")
                .trim()
                .lowercase(Locale.ROOT)
        }

        // Characters shared by all normalized parts
        val sets: List<Set<Char>> = normalized.map { it.toSet() }
        // reduce throws on an empty list, but here the list always holds four sets.
        val common: Set<Char> = sets.reduce { acc, set ->
            acc.intersect(set)
        }

        // Kotlin's intersect keeps the order of its left set, so the pool order follows first
        // appearance in the normalized KeyBuilder part; reordering the parts changes the key.
        val raw: String = common.joinToString("")
        // Keep only characters that also occur in every original part
        val pool: String = raw.filter { ch -> parts.all { it.contains(ch) } }
        val chars: CharArray = idx
            .filter { it < pool.length }
            .mapNotNull { i -> pool.getOrNull(i) }
            .map { it.lowercaseChar() }
            .map { ch: Char -> ch.toString().takeLast(2).first() }
            .toCharArray()

        return chars.concatToString()
    }

}
