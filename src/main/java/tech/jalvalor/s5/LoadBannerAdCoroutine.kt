/*
 * Loads a Mintegral banner for a two-part unit id joined by "~", sized by the adapter for the
 * requested format, with the SDK's own refresh turned off. On success the banner is wrapped in a
 * FrameLayout, and that one-item list is cached with AdController under a key built from
 * loadToCacheTime plus the success timestamp. The impression callback later removes that same key
 * from the cache. As with the app-open loader, the coroutine only starts load, waits 50 ms and
 * calls applyAppKey, and a bad id or thrown error leads to the failure tail instead.
 */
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
    loadToCacheTime: String,

    adUnitIdBanner: String,
    context: Context,

    adapter: MintegralSsp,
    adFormat: AdFormat2,

    bid: Double,

    crackleAdViewAdListener: CrackleAdViewAdListener,

    cacheTTL: Int,
    tagName: String,
    loadCallback: (Double) -> Unit,
    impressionCallback: () -> Unit
) {
    try {
        // loadTime is a captured var, so the timestamp appended on success is also seen by
        // onLogImpression; "abc" becomes "abc_" followed by the current milliseconds.
        var loadTime = loadToCacheTime
        val adUnitSplit = adUnitIdBanner.split("~")

        // Exactly two parts are required; anything else is reported together with the bid and
        // falls through to the failure tail.
        if (adUnitSplit.count() != 2) {
            AdController.reportSspException(
                "adUnitIdBanner=${adUnitIdBanner}&c=${bid}",
                "ssp=s12&core=1.1.6&av=1.1.6.0"
            )
        } else {
            val bannerView = MBBannerView(context)
            //banner size for the requested format
            val bannerSize = adapter.getBannerSize(adFormat)

            //disable ssp refresh time
            bannerView.setRefreshTime(0)
            // The first and second parts of the id are passed in that order, after the size.
            bannerView.init(
                bannerSize,
                adUnitSplit.elementAt(0),
                adUnitSplit.elementAt(1)
            )

            bannerView.setBannerAdListener(object : BannerAdListener {
                // On success the wrapper list is cached for cacheTTL, or for 55 when cacheTTL is
                // zero or negative, before either callback fires.
                override fun onLoadSuccessed(id: MBridgeIds) {
                    //add time
                    loadTime += "_${System.currentTimeMillis()}"
                    //wrap adView in a frame
                    val frameLayout = FrameLayout(context)
                    // Both the wrapper and the banner get the banner size converted from dp to
                    // pixels through the adapter, so the wrapper fits the banner exactly. The
                    // wrapper carries CENTER gravity for any FrameLayout it is placed in.
                    frameLayout.layoutParams = FrameLayout.LayoutParams(
                        adapter.dpToPx(
                            context,
                            bannerSize.width.toFloat()
                        ),
                        adapter.dpToPx(
                            context,
                            bannerSize.height.toFloat()
                        ),
                        Gravity.CENTER
                    )
                    frameLayout.removeAllViews()
                    bannerView.layoutParams = ViewGroup.LayoutParams(
                        adapter.dpToPx(
                            context,
                            bannerSize.width.toFloat()
                        ),
                        adapter.dpToPx(
                            context,
                            bannerSize.height.toFloat()
                        )
                    )
                    // The banner becomes child 0 of the wrapper, which is where
                    // destroyBannerAdCoroutine looks for an MBBannerView to release.
                    frameLayout.addView(bannerView)

                    //region Core Fields
                    val crackleBanner = CrackleAd(
                        bid,
                        bannerSize.width,
                        bannerSize.height
                    )

                    //endregion
                    //cache ad
                    AdController.cacheAd(
                        context.applicationContext,
                        adapter.name,
                        adFormat,
                        listOf(frameLayout),
                        if (cacheTTL > 0) cacheTTL else 55,
                        tagName,
                        crackleBanner,
                        loadTime
                    )

                    // loadCallback gets the bid divided by 1000, so 800.0 becomes 0.8, while the
                    // listener gets the raw bid.
                    loadCallback(bid / 1e3)
                    crackleAdViewAdListener.onAdLoaded(bid)
                }

                override fun onLogImpression(id: MBridgeIds) {
                    //remove from cache after impression
                    AdController.removeCachedAd(
                        loadTime
                    )

                    // impressionCallback runs only after the cached entry has been removed.
                    impressionCallback()
                }

                override fun onLoadFailed(id: MBridgeIds, message: String?) {
                    // A failed banner is released here and reported with code 0; unlike the
                    // app-open loader, this path does not touch the ready flag.
                    bannerView.release()
                    crackleAdViewAdListener.onAdFailedToLoad(AdsError(0, message.orEmpty()))
                }

                override fun onClick(id: MBridgeIds) {
                    crackleAdViewAdListener.onAdClicked()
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
            bannerView.load()
            delay(50)
            context.applyAppKey(Constants.instance.appId
            )
            return
        }
    } catch (exception: Throwable) {
        AdController.reportSspException(
            exception.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
    // Failure tail: it is reached only when the id is malformed or an exception was caught, since
    // the started-load path returns above.
    crackleAdViewAdListener.onAdFailedToLoad(
        adapter.createInternalError()
    )
    // The 50 ms wait and the applyAppKey call happen on both paths, either after load has started
    // or after the failure is reported.
    delay(50)
    context.applyAppKey(Constants.instance.appId
    )
}
