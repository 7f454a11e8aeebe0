/*
 * Describes an interstitial load request made only through Builder, which takes instance id and
 * adm up front and optional extras later; each built request derives a provider name from its
 * instance id and gets a generated ad id.
 */
package com.unity3d.ironsourceads.interstitial

import android.os.Bundle
import com.ironsource.InstanceIdGenerator
import com.ironsource.InstanceProviderName
import com.ironsource.ProviderName
import com.ironsource.mediationsdk.logger.IronLog

class InterstitialAdRequest private constructor(
    val instanceId: String,
    val adm: String,
    val extraParams: Bundle?
) {

    internal val providerName: ProviderName = InstanceProviderName(instanceId)
    /**
     * Runs once per constructed request, so two requests for one instance id each get their own
     * value.
     */
    internal val adId: String = InstanceIdGenerator.generateMultipleUniqueInstanceId()

    class Builder(
        val instanceId: String,
        val adm: String
    ) {

        private var extraParams: Bundle? = null

        fun withExtraParams(extraParams: Bundle): Builder = apply { this.extraParams = extraParams }

        fun build(): InterstitialAdRequest {
            IronLog.API.info("instanceId: $instanceId")
            return InterstitialAdRequest(instanceId, adm, extraParams)
        }
    }
}
