package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import java.util.concurrent.atomic.AtomicReference
import kotlin.Lazy

/**
 * Resolves privacy consent from the publisher's settings and the stored IAB TCF, US Privacy and LGPD values.
 * @param privacyStore The store that manages specifying app privacy configurations
 * @param adapterPool The pool that is used to retrieve the initialized adapters
 */
class PrivacyConsentHandler(
    private val privacyStore: PrivacyStore,
    private val adapterPool: Lazy<AdapterPool>
) {

    // Consent set by the publisher
    @JvmField
    val consentState = AtomicReference(AutoRequestConfig.UNDEFINED)

    // Stays "API_NOT_USED" until a US privacy string is provided through the API
    @JvmField
    var usPrivacyString: String? = "API_NOT_USED"

    init {
        // The store keeps a reference to every handler, so each instance registers itself once
        // when it is built.
        privacyStore.privacyHandlers.add(this)
    }

    /**
     * Consent set by the publisher overrides both IAB sources. A null vendorId never matches a
     * parsed id, so it yields None unless the publisher has set consent.
     */
    fun getVendorConsent(vendorId: Int?): GdprPrivacy {
        return with(consentState.get()) {
            val currentConsent = consent

            when {
                currentConsent != null -> GdprPrivacy(currentConsent, ConsentSource.Publisher)
                getTcfVendorIds().contains(vendorId) -> GdprPrivacy(true, ConsentSource.IAB_TCF_TCString)
                getAddtlConsentIds().contains(vendorId) -> GdprPrivacy(true, ConsentSource.IAB_TCF_AddtlString)
                else -> GdprPrivacy(null, ConsentSource.None)
            }
        }
    }

    fun getInitializedAdapters(): ArrayList<NetworkAdapter> {
        val pool = adapterPool.value
        // The pool is copied while holding its monitor, and the isInitialized filter then runs on
        // the copy outside the lock.
        val adapters = synchronized(pool) {
            ArrayList<NetworkAdapter>(pool.adaptersByCanonicalName.values)
        }
        return adapters.filterTo(ArrayList()) { it.isInitialized }
    }

    // Vendor ids of the stored TC string; empty if it is missing, invalid or not service specific
    fun getTcfVendorIds(): List<Int> {
        // Any decoding failure, including an absent string passed in as empty, gives an empty list
        // instead of throwing.
        val tcString = try {
            val decoded = com.iabtcf.decoder.a_2.a(
                privacyStore.defaultPreferences.getString("IABTCF_TCString", null) ?: ""
            )
            val isServiceSpecific = decoded.b()
            if (!isServiceSpecific) {
                Logger.debug("PrivacyHandler - the IABTCF_TCString `isServiceSpecific` is false, not using it")
            }
            decoded.takeIf { isServiceSpecific }
        } catch (t: Throwable) {
            null
        }
        return tcString?.a()?.toList() ?: emptyList()
    }

    /**
     * A value passed through the API overrides the stored IABUSPrivacy_String, even when that
     * value is null.
     */
    fun getUsPrivacyString(): String? = if (usPrivacyString != "API_NOT_USED") {
        usPrivacyString
    } else {
        privacyStore.defaultPreferences.getString("IABUSPrivacy_String", null)
    }

    /**
     * Only the exact, case-sensitive "true" or "false" parse. Any other stored value, or no value,
     * gives null.
     */
    fun getLgpdConsent(): Boolean? =
        privacyStore.privacyPreferences.getString("lgpd_consent", null)?.toBooleanStrictOrNull()

    // Vendor ids between the version prefix and the optional "~dv." section
    fun getAddtlConsentIds(): ArrayList<Int> {
        // For example, "1~12.34~dv.56" gives [12, 34]. Pieces that are not numbers are dropped.
        // Without any '~', the whole string is split, so "1" gives [1].
        return (privacyStore.defaultPreferences.getString("IABTCF_AddtlConsent", null) ?: "")
            .substringAfter('~')
            .substringBefore("~dv.")
            .split('.').mapNotNullTo(arrayListOf()) {
                it.toIntOrNull()
            }
    }
}
