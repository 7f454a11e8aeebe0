package tech.jalvalor.s5

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleAd
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal suspend fun loadBannerAdCoroutine(
    coroutineLoadToCacheTime: String,

    coroutineAdUnitIdBanner: String,
    coroutineContext: Context,

    coroutineAdapter: MintegralSsp,
    coroutineAdFormat: AdFormat2,

    coroutineBid: Double,

    coroutineCrackleAdViewAdListener: CrackleAdViewAdListener,

    coroutineCacheTTL: Int,
    coroutineTagName: String,
    coroutineLoadCallback: (Double) -> Unit,
    coroutineImpressionCallback: () -> Unit
) {
    try {
        // This is the cache key for this banner. On success it gets "_<millis>" appended, e.g. "k"
        // becomes "k_<millis>", and the same string is later passed to removeCachedAd.
        var loadTime = coroutineLoadToCacheTime
        val adUnitSplit = coroutineAdUnitIdBanner.split("~")

        // Same two-part "~" id rule as app open. A malformed id is reported and ends in
        // onAdFailedToLoad below.
        if (adUnitSplit.count() != 2) {
            AdController.reportSspException(
                "adUnitIdBanner=${coroutineAdUnitIdBanner}&c=${coroutineBid}",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val anyBanner = MBBannerView(coroutineContext)
            //banner size for the requested format
            val anySize = coroutineAdapter.getBannerSize(coroutineAdFormat)

            //disable ssp refresh time
            anyBanner.setRefreshTime(0)
            anyBanner.init(
                anySize,
                adUnitSplit.elementAt(0),
                adUnitSplit.elementAt(1)
            )

            anyBanner.setBannerAdListener(object : BannerAdListener {
                // A non-positive TTL falls back to 55 for the cache entry.
                override fun onLoadSuccessed(id: MBridgeIds) {
                    //add time
                    loadTime += "_${System.currentTimeMillis()}"
                    //wrap adView in a frame
                    val anyFrameLayout = FrameLayout(coroutineContext)
                    // Frame and banner both get the dp size converted to pixels, and the frame
                    // centres the banner.
                    anyFrameLayout.layoutParams = FrameLayout.LayoutParams(
                        coroutineAdapter.dpToPx(
                            coroutineContext,
                            anySize.width.toFloat()
                        ),
                        coroutineAdapter.dpToPx(
                            coroutineContext,
                            anySize.height.toFloat()
                        ),
                        Gravity.CENTER
                    )
                    anyFrameLayout.removeAllViews()
                    anyBanner.layoutParams = ViewGroup.LayoutParams(
                        coroutineAdapter.dpToPx(
                            coroutineContext,
                            anySize.width.toFloat()
                        ),
                        coroutineAdapter.dpToPx(
                            coroutineContext,
                            anySize.height.toFloat()
                        )
                    )
                    anyFrameLayout.addView(anyBanner)

                    //region Core Fields
                    val crackleBanner = CrackleAd(
                        coroutineBid,
                        anySize.width,
                        anySize.height
                    )

                    //endregion
                    //cache ad
                    AdController.cacheAd(
                        coroutineContext.applicationContext,
                        coroutineAdapter.name,
                        coroutineAdFormat,
                        listOf(anyFrameLayout),
                        if (coroutineCacheTTL > 0) coroutineCacheTTL else 55,
                        coroutineTagName,
                        crackleBanner,
                        loadTime
                    )

                    // The callback receives the bid divided by 1000, e.g. 1500.0 becomes 1.5,
                    // while the listener gets the raw bid.
                    coroutineLoadCallback(coroutineBid / 1e3)
                    coroutineCrackleAdViewAdListener.onAdLoaded(coroutineBid)
                }

                // Removal matches the cached entry only because onLoadSuccessed has already
                // appended the timestamp to loadTime.
                override fun onLogImpression(id: MBridgeIds) {
                    //remove from cache after impression
                    AdController.removeCachedAd(
                        loadTime
                    )

                    coroutineImpressionCallback()
                }

                override fun onLoadFailed(id: MBridgeIds, message: String?) {
                    // The failed view is released before reporting. The error code is fixed at 0
                    // because this callback carries no code.
                    anyBanner.release()
                    coroutineCrackleAdViewAdListener.onAdFailedToLoad(AdsError(0, message.orEmpty()))
                }

                override fun onClick(id: MBridgeIds) {
                    coroutineCrackleAdViewAdListener.onAdClicked()
                }

                override fun closeFullScreen(id: MBridgeIds) {
                }

                override fun showFullScreen(id: MBridgeIds) {
                }

                override fun onCloseBanner(id: MBridgeIds) {
                }

                override fun onLeaveApp(id: MBridgeIds) {
                }

            })
            //start loading
            anyBanner.load()
            // Same pause-then-applyAppKey sequence as the failure path. Returning here keeps
            // success from also reporting an internal error.
            delay(50)
            coroutineContext.applyAppKey(Constants.instance.appId
            )
            return
        }
    } catch (exception: Throwable) {
        AdController.reportSspException(
            exception.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
    // Reached only for a malformed id or a thrown exception.
    coroutineCrackleAdViewAdListener.onAdFailedToLoad(
        coroutineAdapter.createInternalError()
    )
    delay(50)
    coroutineContext.applyAppKey(Constants.instance.appId
    )
}
