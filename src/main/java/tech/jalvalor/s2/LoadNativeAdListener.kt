/*
 * Handles LevelPlay native ad callbacks for a CrackleAdViewAdListener. A load failure destroys the
 * ad and reports an AdsError, and a click is forwarded. An impression removes the ad from the
 * core's cache under cacheKey and then runs onImpression.
 */
package tech.jalvalor.s2

import android.content.Context
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class LoadNativeAdListener(
    private val listener: CrackleAdViewAdListener,
    private val cacheKey: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit,
    private val adapter: LevelPlaySsp,
    private val context: Context,
    private val adType: AdFormat2,
    private val index: Int,
    private val extra: String,
    private val onReadyWith: (Any?) -> Unit
) : LevelPlayNativeAdListener {
    
    override fun onAdLoaded(ad: LevelPlayNativeAd?, info: AdInfo?) = Unit
    
    override fun onAdLoadFailed(ad: LevelPlayNativeAd?, error: IronSourceError?) {
        ad?.destroyAd()
        // The SDK's code and message are copied into an AdsError. When error is null, the
        // adapter's toAdsError() with no arguments is used.
        val adsError = error?.let { value -> AdsError(value.getErrorCode(), value.getErrorMessage()) }
            ?: adapter.toAdsError()
        listener.onAdFailedToLoad(adsError)
    }
    
    override fun onAdClicked(ad: LevelPlayNativeAd?, info: AdInfo?) {
        listener.onAdClicked()
    }
    
    override fun onAdImpression(ad: LevelPlayNativeAd?, info: AdInfo?) {
        // cacheKey is a shared Ref.ObjectRef. The key read here is whatever its owner had stored
        // by impression time, not the value it held when this listener was built.
        SdkCore.removeCachedAd(cacheKey.element)
        onImpression()
    }
}
