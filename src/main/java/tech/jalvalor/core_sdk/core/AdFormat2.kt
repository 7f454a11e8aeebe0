package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep

/**
 * Each format carries its display name in "a". Fixed-size kinds are singleton objects. Kinds that
 * carry a width, height or "p" are data classes, so two values are equal only when those fields
 * match. "p" defaults to an empty string.
 */
@Keep
sealed class AdFormat2(val a: String) {
    /** The display name, read by callers as label. */
    val label: String get() = a

    /**
     * Banner ad
     */
    @Keep
    data class B(val p: String = "") : AdFormat2("Banner")

    /**
     * Large banner ad
     */
    @Keep
    data class LB(val p: String = "") : AdFormat2("Large Banner")

    /**
     * Rectangle banner ad
     */
    @Keep
    object RB : AdFormat2("Rectangle Banner")

    /**
     * Leaderboard banner ad
     */
    @Keep
    object LeB : AdFormat2("Leaderboard Banner")

    /**
     * Adaptive banner ad
     */
    @Keep
    data class AB(val w: Int, val p: String = "") : AdFormat2("Adaptive Banner")

    /**
     * Custom banner ad
     */
    @Keep
    data class CB(val w: Int, val h: Int) : AdFormat2("Custom Banner")

    /**
     * Interstitial ad
     */
    @Keep
    object I : AdFormat2("Interstitial")

    /**
     * Rewarded ad
     */
    @Keep
    object R : AdFormat2("Rewarded")

    /**
     * Rewarded interstitial ad
     */
    @Keep
    object RI : AdFormat2("Rewarded Interstitial")

    /**
     * App open ad
     */
    @Keep
    object AO : AdFormat2("App Open")

    /**
     * Native ad
     */
    @Keep
    object N : AdFormat2("Native")

    /**
     * Unified ad
     */
    @Keep
    data class U(val p: String = "") : AdFormat2("Unified")

    /**
     * Large unified ad
     */
    @Keep
    data class LU(val p: String = "") : AdFormat2("Large Unified")

    /**
     * Rectangle unified ad
     */
    @Keep
    object RU : AdFormat2("Rectangle Unified")

    /**
     * Leaderboard unified ad
     */
    @Keep
    object LeU : AdFormat2("Leaderboard Unified")

    /**
     * Adaptive unified ad
     */
    @Keep
    data class AU(val w: Int, val p: String = "") : AdFormat2("Adaptive Unified")

    /**
     * Custom unified ad
     */
    @Keep
    data class CU(val w: Int, val h: Int) : AdFormat2("Custom Unified")

    // Long names that callers use for the same formats.
    typealias Banner = B
    typealias Banner2 = B
    typealias LargeBanner = LB
    typealias RectangleBanner = RB
    typealias LeaderboardBanner = LeB
    typealias AdaptiveBanner = AB
    typealias CustomBanner = CB
    typealias Interstitial = I
    typealias Interstitial2 = I
    typealias Rewarded = R
    typealias RewardedInterstitial = RI
    typealias AppOpen = AO
    typealias Native = N
    typealias NativeAd = N
    typealias NativeAd2 = N
    typealias Unified = U
    typealias LargeUnified = LU
    typealias RectangleUnified = RU
    typealias LeaderboardUnified = LeU
    typealias AdaptiveUnified = AU
    typealias CustomUnified = CU

    companion object {
        @JvmField val INTERSTITIAL: AdFormat2 = I
        @JvmField val NATIVE_AD: AdFormat2 = N
    }
}
