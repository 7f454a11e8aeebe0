package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.NativeListener
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdType
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

class NativeLoadListener(
    private val listener: CrackleAdViewAdListener,
    private val handler: MBBidNativeHandler,
    private val ref: Ref.ObjectRef<String>,
    private val price: Double,
    private val context: Context,
    private val adapter: ZZS5,
    private val adType: AdType,
    private val ttl: Int,
    private val placement: String,
    private val onPriceLoaded: (Double) -> Unit,
    private val onImpression: () -> Unit,
) : NativeListener.NativeAdListener {
    override fun onAdLoaded(p0: MutableList<Campaign>?, p1: Int) {
    }

    override fun onAdLoadError(p0: String?) {
        // The bid handler is released before reporting. A null message becomes "".
        handler.bidRelease()
        listener.onAdFailedToLoad(AdsError(0, p0 ?: ""))
    }

    override fun onAdClick(p0: Campaign?) {
        listener.onAdClicked()
    }

    override fun onLoggingImpression(p0: Int) {
        // Drops the cached entry keyed by the ref shared with loadNativeAd, then signals the
        // impression.
        SdkCore.removeCachedAd(ref.element)
        onImpression()
    }

    override fun onAdFramesLoaded(p0: MutableList<Frame>?) {
    }

}
