/*
 * Fixed ad dimensions as singletons, plus CUSTOM for any other size; a when over AdSize can be
 * exhaustive.
 */
package tech.jalvalor.cracklertbsdk

import androidx.annotation.Keep

@Keep
sealed class AdSize(
    open val width: Int,
    open val height: Int,
) {
    @Keep
    object BANNER : AdSize(320, 50)

    @Keep
    object LARGE : AdSize(320, 100)

    @Keep
    object RECTANGLE : AdSize(300, 250)

    @Keep
    object LEADERBOARD : AdSize(728, 90)

    /**
     * CUSTOM accepts any width and height, including zero or negative values.
     */
    @Keep
    class CUSTOM(override val width: Int, override val height: Int) : AdSize(width, height)
}
