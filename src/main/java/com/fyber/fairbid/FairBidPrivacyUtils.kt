package com.fyber.fairbid

import com.fyber.fairbid.internal.SdkHolder

/**
 * Each call reads the adapter pool's lists again. An id absent from a list, or an empty list,
 * gives false.
 */
object FairBidPrivacyUtils {

    /**
     * Returns whether the parsed TCF vendor consent list contains the given [vendorId].
     */
    @JvmStatic
    fun getGdprConsentStatus(vendorId: Int): Boolean =
        SdkHolder.services.adapterPoolHolder.value.getTcfVendorIds().contains(vendorId)

    /**
     * Returns whether the parsed additional consent list contains the given Google ATP
     * [googleAdtechProviderId].
     */
    @JvmStatic
    fun getAdditionalConsentStatus(googleAdtechProviderId: Int): Boolean =
        SdkHolder.services.adapterPoolHolder.value.getAddtlConsentIds().contains(googleAdtechProviderId)

}
