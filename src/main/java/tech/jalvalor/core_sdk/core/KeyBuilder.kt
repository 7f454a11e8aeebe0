/*
 * Builds a string from six character groups. Five groups are rotated by swapping their halves, and
 * each group is trimmed and lowercased. The groups are joined in a fixed order, so changing any
 * group, rotation or the join order changes the result.
 */
package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Locale

object KeyBuilder {
    /**
     * mid rounds down, so for odd lengths the extra character moves to the front: "abcde" has mid
     * 2 and gives "cde" + "ab" = "cdeab".
     */
    private fun swapHalves(value: String): String {
        val mid = value.length / 2
        val first = value.substring(0, mid)
        val second = value.substring(mid)
        return second + first
    }

    /**
     * Upper- then lower-casing with Locale.ROOT gives lowercase output that does not depend on the
     * device locale.
     */
    private fun normalize(value: String) = value.trim().uppercase(Locale.ROOT).lowercase(Locale.ROOT)

    // Assembles the key from shuffled character groups
    @Keep
    internal fun z(): String {
        // The first group is only normalized, never rotated.
        val p1 = normalize("xxxx")
        val p2 = swapHalves(
            listOf('x', 'x', 'x', 'x', 'x', 'x', 'x')
                .joinToString("")
                .uppercase(Locale.ROOT)
        )
        val p2n = normalize(p2)
        val p3 = swapHalves(listOf('x', 'x', 'x').joinToString("").trim())
        val p3n = normalize(p3)
        val p4 = swapHalves(
            listOf('x', 'x', 'x', 'x', 'x', 'x', 'x')
                .joinToString("")
                .uppercase(Locale.ROOT)
        )
        val p4n = normalize(p4)
        val p5 = swapHalves(
            listOf('x', 'x', 'x', 'x', 'x', 'x')
                .joinToString("")
        ).trim()
        val p5n = normalize(p5)
        val p6 = swapHalves(
            listOf('x', 'x', 'x', 'x', 'x')
                .joinToString("")
        ).uppercase(Locale.ROOT)
        val p6n = normalize(p6)
        // Each rotated group is normalized before joining, so the casing applied inside the groups
        // above does not reach the result.
        return p1 + p2n + p3n + p4n + p5n + p6n
    }
}
