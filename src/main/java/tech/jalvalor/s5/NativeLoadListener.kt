package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener
import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.SdkCore
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener

/**
 * Reacts to a native handler's events. A load error releases the handler and forwards the error,
 * and a click is passed on as onAdClicked. An impression evicts the cached ad under the key held
 * in ref and then runs onImpression. The load and frame callbacks do nothing.
 */
internal class NativeLoadListener(
    private val listener: CrackleAdViewAdListener,
    private val handler: MBNativeHandler,
    private val ref: Ref.ObjectRef<String>,
    private val price: Double,
    private val context: Context,
    private val adapter: MintegralSsp,
    private val format: AdFormat2,
    private val timeout: Int,
    private val tag: String,
    private val onLoaded: (Double) -> Unit,
    private val onImpression: () -> Unit
) : NativeListener.NativeAdListener {
    override fun onAdLoaded(list: MutableList<Campaign>?, template: Int) {

    }

    override fun onAdLoadError(errorMsg: String?) {
        // The handler is released before the error is forwarded. A null message becomes empty,
        // with code 0.
        handler.release()
        listener.onAdFailedToLoad(AdsError(0, errorMsg.orEmpty()))
    }

    override fun onAdClick(campaign: Campaign) {
        listener.onAdClicked()
    }

    override fun onAdFramesLoaded(list: MutableList<Frame>?) {

    }

    override fun onLoggingImpression(adSourceType: Int) {
        // The key is read from ref at impression time. The cached entry is removed before
        // onImpression runs.
        SdkCore.removeCachedAd(ref.element)
        onImpression()
    }
}
