/*
 * Hands cached native ads out to rendered views, keyed by a response id. Loaded ads wait in
 * cacheNativeAd. showNativeAd binds the next waiting ad to a response id the first time that id is
 * used, and destroyNativeAd unbinds it and destroys its loader. In showNativeAd the nativeAdView
 * lock is taken before the cacheNativeAd lock.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import java.util.concurrent.ConcurrentLinkedQueue
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.ErrorReporter

@Keep
object CrackleGamNativeAdView {

    /**
     * Ads waiting to be shown, polled in first-in, first-out order.
     */
    internal val cacheNativeAd =
        ConcurrentLinkedQueue<Pair<CrackleAdLoader, CrackleNativeAd>>()
    /**
     * Pairs of response id and the ad bound to it. An id keeps its ad until destroyNativeAd
     * removes it.
     */
    private val nativeAdView =
        ConcurrentLinkedQueue<Pair<String, Pair<CrackleAdLoader, CrackleNativeAd>>>()

    @Keep
    fun showNativeAd(
        context: Context,
        responseId: String,
        crackleNativeAdViewBinder: CrackleNativeAdViewBinder
    ): FrameLayout {
        val frameLayout = FrameLayout(context)
        try {
            // Reuse the ad bound to this response id, or bind the next cached one to it
            val data =
                synchronized(nativeAdView) {
                    // A repeated call with the same id reuses the bound ad, so re-rendering does
                    // not take another cached ad.
                    nativeAdView.firstOrNull { it.first == responseId }?.second
                        ?: synchronized(cacheNativeAd) {
                            cacheNativeAd.poll()?.also {
                                nativeAdView.add(responseId to it)
                            }
                        }

                }
            // An empty FrameLayout is returned when the id has no bound ad and the cache is empty.
            if (data == null) {
                ErrorReporter.logError(responseId, "GAM_NATIVE_AD_NOT_EXIST_EXCEPTION")
                return frameLayout
            }
            val nativeView = CrackleNativeAdView(
                context,
                data.second,
                crackleNativeAdViewBinder
            )
            frameLayout.removeAllViews()
            frameLayout.addView(nativeView)
        } catch (e: Throwable) {
            ErrorReporter.logError(e.stackTraceToString(), "GAM_NATIVE_RENDERING_EXCEPTION")
        }
        return frameLayout
    }

    @Keep
    fun destroyNativeAd(responseId: String) {
        try {
            val data = synchronized(nativeAdView) {
                nativeAdView.find {
                    it.first == responseId
                }?.also {
                    nativeAdView.remove(it)
                }?.second
            }
            // The loader is destroyed after the lock is released. An unknown id does nothing.
            data?.first?.destroy()
        } catch (e: Throwable) {
            ErrorReporter.logError(
                e.stackTraceToString(),
                "GAM_NATIVE_DESTROY_EXCEPTION"
            )
        }
    }

}
