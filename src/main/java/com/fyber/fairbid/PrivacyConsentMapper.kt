/*
 * Builds a fresh ConsentState from the privacy handler on each call. GDPR counts as applying
 * whenever a TCF string is stored, and CCPA whenever a US privacy string exists.
 */
package com.fyber.fairbid

import com.fyber.fairbid.mediation.Network

class PrivacyConsentMapper(private val privacyHandler: PrivacyConsentHandler) {
    fun createConsentState(): ConsentState {
        val mvConsent = privacyHandler.getVendorConsent(Network.FYBERMARKETPLACE.vendorId).consentGiven
        val lgpdConsent = privacyHandler.getLgpdConsent()
        val gdprApplies = privacyHandler.privacyStore.sharedPreferences.getString("IABTCF_TCString", null) != null
        val ccpaApplies = privacyHandler.getUsPrivacyString() != null

        return ConsentState(mvConsent, gdprApplies, ccpaApplies, lgpdConsent)
    }
}
