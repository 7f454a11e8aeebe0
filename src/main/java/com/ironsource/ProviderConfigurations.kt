/*
 * Groups the nullable configuration sections for each ad format, plus the application, test suite
 * and ad quality sections. The constructor is private, so instances come only from Builder. Set
 * sections with the chained with… calls or the builder's named arguments, then call build().
 * build() copies the builder's current references into read-only properties.
 */
package com.ironsource

import com.ironsource.mediationsdk.adquality.AdQualityConfigurations

class ProviderConfigurations private constructor(
    val rewardedVideoConfigurations: RewardedVideoConfigurations?,
    val interstitialConfigurations: InterstitialConfigurations?,
    val bannerConfigurations: BannerConfigurations?,
    val nativeAdConfigurations: NativeAdConfigurations?,
    val applicationConfigurations: ApplicationConfigurations?,
    val testSuiteSettings: TestSuiteSettings?,
    val adQualityConfigurations: AdQualityConfigurations?
) {
    /**
     * Every field defaults to null, so any section never set stays null in the built object. As a
     * data class, the builder also gets equals and copy over these mutable fields.
     */
    data class Builder(
        var rewardedVideoConfigurations: RewardedVideoConfigurations? = null,
        var interstitialConfigurations: InterstitialConfigurations? = null,
        var bannerConfigurations: BannerConfigurations? = null,
        var nativeAdConfigurations: NativeAdConfigurations? = null,
        var applicationConfigurations: ApplicationConfigurations? = null,
        var testSuiteSettings: TestSuiteSettings? = null,
        var adQualityConfigurations: AdQualityConfigurations? = null
    ) {
        /**
         * Each with… call returns this same builder through apply. A later call overwrites an
         * earlier one, and passing null clears the section.
         */
        fun withRewardedVideoConfigurations(configurations: RewardedVideoConfigurations?) =
            apply { rewardedVideoConfigurations = configurations }

        fun withInterstitialConfigurations(configurations: InterstitialConfigurations?) =
            apply { interstitialConfigurations = configurations }

        fun withBannerConfigurations(configurations: BannerConfigurations?) =
            apply { bannerConfigurations = configurations }

        fun withNativeAdConfigurations(configurations: NativeAdConfigurations?) =
            apply { nativeAdConfigurations = configurations }

        fun withApplicationConfigurations(configurations: ApplicationConfigurations?) =
            apply { applicationConfigurations = configurations }

        fun withTestSuiteSettings(settings: TestSuiteSettings?) =
            apply { testSuiteSettings = settings }

        fun withAdQualityConfigurations(configurations: AdQualityConfigurations?) =
            apply { adQualityConfigurations = configurations }

        /**
         * Reads the fields at call time. Changing the builder afterwards does not affect an
         * instance that was already built.
         */
        fun build() = ProviderConfigurations(
            rewardedVideoConfigurations,
            interstitialConfigurations,
            bannerConfigurations,
            nativeAdConfigurations,
            applicationConfigurations,
            testSuiteSettings,
            adQualityConfigurations
        )
    }

    /**
     * Prints only the four ad format sections, with null shown as "null". Application, test suite
     * and ad quality settings are left out, and no newline comes before the closing ')'.
     */
    override fun toString(): String {
        return "configurations(\n" +
                "$rewardedVideoConfigurations\n" +
                "$interstitialConfigurations\n" +
                "$bannerConfigurations\n" +
                "$nativeAdConfigurations" +
                ')'
    }
}
