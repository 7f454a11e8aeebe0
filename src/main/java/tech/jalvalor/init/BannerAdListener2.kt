/*
 * Maps Google banner AdListener events onto the publisher's CrackleAdViewAdListener. Clicks pass
 * straight through, and a load failure first hands any response info to AdController. An
 * impression removes the cache entry keyed by the shared adId holder, then calls onImpression.
 */
package tech.jalvalor.init

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

internal class BannerAdListener2(
    private val listener: CrackleAdViewAdListener,
    private val context: Context,
    private val adId: Ref.ObjectRef<String>,
    private val onImpression: () -> Unit
) : AdListener() {

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {

        adError.responseInfo?.let { responseInfo ->
            AdController.initFromConfig(context, responseInfo.toString())
        }
        listener.onAdFailedToLoad(AdsError(adError.code, adError.message))
    }

    override fun onAdImpression() {
        // The key is read at impression time, after the load callbacks have appended their
        // timestamp suffix.
        AdController.removeCachedAd(adId.element)
        onImpression.invoke()
    }

}
