/*
 * Handles the result of a banner request. On success it binds the ad into a new centered
 * FrameLayout, measures it in dp, caches the frame and spot together under a timestamped key and
 * reports the price. On failure it destroys the spot and reports the SDK error.
 */
package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class BannerAdRequestListener(
    private val context: Context,
    private val spot: InneractiveAdSpot,
    private val ttl: Int,
    private val adId: String,
    private val price: Double,
    private val listener: CrackleAdViewAdListener,
    private val controller: InneractiveAdViewUnitController,
    private val adKey: Ref.ObjectRef<String>,
    private val adType: AdFormat2,
    private val self: FyberMarketplaceSsp
) : InneractiveAdSpot.RequestListener {
    override fun onInneractiveSuccessfulAdRequest(inneractiveAdSpot: InneractiveAdSpot) {
        // Appending the current millis gives each successful load a distinct key, for example k
        // becomes k_<millis>. Because adKey is an ObjectRef, any holder of the same box sees the
        // new value.
        adKey.element = "${adKey.element}_${System.currentTimeMillis()}"
        val contentFrame = FrameLayout(context)
        contentFrame.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        controller.bindView(contentFrame)

        // Content size is converted from px to dp through self.convertPxToDp and then truncated by
        // toInt.
        val width = self.convertPxToDp(context, controller.adContentWidth).toInt()
        val height = self.convertPxToDp(context, controller.adContentHeight).toInt()

        val ad = CrackleAd(
            price, width, height
        )

        // A ttl of zero or below falls back to 55.
        SdkCore.cacheAd(
            context.applicationContext,
            self.name,
            adType,
            listOf(contentFrame, spot),
            if (ttl <= 0) 55 else ttl,
            adId,
            ad,
            adKey.element
        )

        listener.onAdLoaded(price)
    }

    override fun onInneractiveFailedAdRequest(
        inneractiveAdSpot: InneractiveAdSpot,
        inneractiveErrorCode: InneractiveErrorCode
    ) {
        spot.destroy()
        // The code is the error enum's ordinal and the message its name.
        listener.onAdFailedToLoad(
            AdsError(
                code = inneractiveErrorCode.ordinal,
                message = inneractiveErrorCode.name
            )
        )
    }
}
