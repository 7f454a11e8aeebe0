/*
 * Forwards an ad response to an AdController by passing the response info's string form and the
 * given context to initFromConfig.
 */
package tech.jalvalor.init

import android.content.Context
import com.google.android.gms.ads.ResponseInfo
import tech.jalvalor.core_sdk.core.AdController

object ResponseInfoLogger {
    @JvmStatic
    fun logResponse(
        responseInfo: ResponseInfo,
        loadId: String,
        controller: AdController,
        context: Context
    ) {
        val mediationAdapterClassName = responseInfo.toString()
        controller.initFromConfig(context, mediationAdapterClassName)
    }
}
