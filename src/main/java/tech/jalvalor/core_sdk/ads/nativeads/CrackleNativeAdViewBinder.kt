package tech.jalvalor.core_sdk.ads.nativeads

import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.annotation.LayoutRes

/**
 * Holds the layout and view ids used to render a [CrackleNativeAd] in a [CrackleNativeAdView].
 */
@Keep
class CrackleNativeAdViewBinder private constructor(
    @param:LayoutRes val layoutResourceId: Int,
    @param:IdRes val headlineTextViewId: Int,
    @param:IdRes val advertiserTextViewId: Int,
    @param:IdRes val bodyTextViewId: Int,
    @param:IdRes val iconImageViewId: Int,
    @param:IdRes val optionsContentViewGroupId: Int,
    @param:IdRes val starRatingContentViewGroupId: Int,
    @param:IdRes val mediaContentViewGroupId: Int,
    @param:IdRes val callToActionButtonId: Int
) {
    /**
     * Every id defaults to -1 until its setter is called. build() does no checks, so a binder may
     * carry -1 for any view left unset.
     */
    @Keep
    class Builder(@LayoutRes private val layoutResourceId: Int = -1) {

        /**
         * -1 is View.NO_ID, which no inflated view uses, so it stands for an unset id.
         */
        @IdRes
        private var headlineTextViewId = -1

        @IdRes
        private var advertiserTextViewId = -1

        @IdRes
        private var bodyTextViewId = -1

        @IdRes
        private var iconImageViewId = -1

        @IdRes
        private var optionsContentViewGroupId = -1

        @IdRes
        private var starRatingContentViewGroupId = -1

        @IdRes
        private var mediaContentViewGroupId = -1

        @IdRes
        private var callToActionButtonId = -1

        /** Builds the [CrackleNativeAdViewBinder]. */
        fun build(): CrackleNativeAdViewBinder {
            // The values are passed as they stand. The layout id defaults to -1 when the Builder
            // is created without one.
            return CrackleNativeAdViewBinder(
                layoutResourceId,
                headlineTextViewId,
                advertiserTextViewId,
                bodyTextViewId,
                iconImageViewId,
                optionsContentViewGroupId,
                starRatingContentViewGroupId,
                mediaContentViewGroupId,
                callToActionButtonId
            )
        }

        /**
         * Sets the view id of the [TextView] used for the advertiser.
         *
         * @param advertiserTextViewId The view id.
         * @return This builder.
         */
        fun setAdvertiserTextViewId(@IdRes advertiserTextViewId: Int): Builder {
            // Calling a setter again replaces the earlier value. The last call before build()
            // wins.
            this.advertiserTextViewId = advertiserTextViewId
            // Each setter returns this builder so calls can be chained, e.g.
            // Builder(layout).setHeadlineTextViewId(a).setBodyTextViewId(b).build().
            return this
        }

        /**
         * Sets the view id of the [TextView] used for the body.
         *
         * @param bodyTextViewId The view id.
         * @return This builder.
         */
        fun setBodyTextViewId(@IdRes bodyTextViewId: Int): Builder {
            this.bodyTextViewId = bodyTextViewId
            return this
        }

        /**
         * Sets the view id of the button used for the call to action.
         *
         * @param callToActionButtonId The view id.
         * @return This builder.
         */
        fun setCallToActionButtonId(@IdRes callToActionButtonId: Int): Builder {
            this.callToActionButtonId = callToActionButtonId
            return this
        }

        /**
         * Sets the view id of the [TextView] used for the headline.
         *
         * @param headlineTextViewId The view id.
         * @return This builder.
         */
        fun setHeadlineTextViewId(@IdRes headlineTextViewId: Int): Builder {
            this.headlineTextViewId = headlineTextViewId
            return this
        }

        /**
         * Sets the view id of the [ImageView] used for the icon.
         *
         * @param iconImageViewId The view id.
         * @return This builder.
         */
        fun setIconImageViewId(@IdRes iconImageViewId: Int): Builder {
            this.iconImageViewId = iconImageViewId
            return this
        }

        /**
         * Sets the view id of the [ViewGroup] used for the media content.
         *
         * @param mediaContentViewGroupId The view id.
         * @return This builder.
         */
        fun setMediaContentViewGroupId(@IdRes mediaContentViewGroupId: Int): Builder {
            this.mediaContentViewGroupId = mediaContentViewGroupId
            return this
        }

        /**
         * Sets the view id of the [ViewGroup] used for the options content.
         *
         * @param optionsContentViewGroupId The view id.
         * @return This builder.
         */
        fun setOptionsContentViewGroupId(@IdRes optionsContentViewGroupId: Int): Builder {
            this.optionsContentViewGroupId = optionsContentViewGroupId
            return this
        }

        /**
         * Sets the view id of the [ViewGroup] used for the star rating content.
         *
         * @param starRatingContentViewGroupId The view id.
         * @return This builder.
         */
        fun setStarRatingContentViewGroupId(@IdRes starRatingContentViewGroupId: Int): Builder {
            this.starRatingContentViewGroupId = starRatingContentViewGroupId
            return this
        }

    }
}
