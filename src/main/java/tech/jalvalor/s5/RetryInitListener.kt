/*
 * Receives the SDK init result for one attempt. A failure calls adapter.retryInit with attempt +
 * 1, and a success runs every queued action in Constants.pending.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.out.SDKInitStatusListener
import tech.jalvalor.core_sdk.core.AdController

internal class RetryInitListener(
        private val attempt: Int,
        private val appKey: String,
        private val adapter: MintegralBidSsp,
        private val context: Context,
        private val doNotTrack: Boolean?
) : SDKInitStatusListener {

    override fun onInitFail(errorMsg: String) {
        adapter.retryInit(context, appKey, doNotTrack, attempt + 1)
        // Failures at attempt 0 go unreported, and every failure from attempt 1 on is reported.
        if (attempt >= 1)
            AdController.reportSspException(
                    "init:errorMessage=$errorMsg&appKey=$appKey&pubKey=${Constants.appId}&retryAttempt=$attempt",
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
    }

    override fun onInitSuccess() {
        Constants.pending.map { it() }
        // Success is reported only from attempt 2 onward.
        if (attempt >= 2)
            AdController.reportSspException(
                    "init:errorMessage=SUCCESS&appKey=$appKey&pubKey=${Constants.appId}&retryAttempt=$attempt",
                    "ssp=s5&core=1.1.6&av=1.1.6.0"
            )
    }

}
