/*
 * Closed set of ad size choices; BANNER, ADAPTIVE and LARGE can be invoked with a position string
 * to get their nested collapsible variant, which is itself an AdSize.
 */
package tech.jalvalor.core_sdk

import androidx.annotation.Keep

@Keep
sealed class AdSize {

    @Keep
    object BANNER : AdSize() {
        operator fun invoke(position: String): AdSize = CollapsibleBanner(position)

        @Keep
        data class CollapsibleBanner(val position: String) : AdSize()
    }

    @Keep
    data class ADAPTIVE(val width: Int) : AdSize() {
        /**
         * Carries this width over, e.g. ADAPTIVE(320)("top") gives CollapsibleAdaptive(320,
         * "top").
         */
        operator fun invoke(position: String): AdSize = CollapsibleAdaptive(width, position)

        @Keep
        data class CollapsibleAdaptive(val width: Int, val position: String) : AdSize()
    }

    @Keep
    object RECTANGLE : AdSize()

    @Keep
    object LEADERBOARD : AdSize()

    @Keep
    data class CUSTOM(val width: Int, val height: Int) : AdSize()

    @Keep
    object LARGE : AdSize() {
        operator fun invoke(position: String): AdSize = CollapsibleLargeBanner(position)

        @Keep
        data class CollapsibleLargeBanner(val position: String) : AdSize()
    }
}
