package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

internal object KeySuffixProvider {

    @Keep
    fun suffix(): String {
        val middle: String = "avfjhgdmasplxkrzbiqnbpes"
        val arr: CharArray = middle.toCharArray()

        // Characters from index 1 up to (but not including) half the length plus two
        val middleCharsPart: String = run {
            // With the 24-character string this is 14, so indices 1 through 13 give 13 characters
            // and index 0 is skipped.
            val lastIndex = arr.size / 2 + 2
            buildString {
                for (i in 1 until lastIndex) {
                    append(arr[i])
                }
            }
        }
        // The result is always those 13 characters followed by the fixed tail.
        val suffix: String = middleCharsPart + "rzboqwtchmsadhvg8yn"
        return suffix
    }

}
