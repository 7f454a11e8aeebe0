/*
 * Keeps privacy state in two SharedPreferences files and reacts to IAB consent strings written to
 * the app's default preferences. On construction it registers itself as a change listener on the
 * default preferences and opens a private "fairbid.privacy" file for its own values, such as LGPD
 * consent. When IABTCF_TCString or IABTCF_AddtlConsent changes, it walks the registered privacy
 * handlers. For each handler whose consent state is still UNDEFINED, it tells the qualifying
 * initialized adapters that GDPR consent is granted.
 */
package com.fyber.fairbid

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.fyber.fairbid.internal.Logger

internal class PrivacyStore(context: Context) : SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled by callers. Each change event iterates a toList snapshot, so changing this list
     * during a notification does not disturb the loop in progress.
     */
    val privacyHandlers: MutableList<PrivacyHandler> = ArrayList()

    private val defaultPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val privacyPreferences: SharedPreferences

    init {
        // Listen to changes in default preferences - used to receive update from IABTCF_*
        defaultPreferences.registerOnSharedPreferenceChangeListener(this)

        // Get SharedPreferences instance to store internal preferences
        privacyPreferences = context.getSharedPreferences("fairbid.privacy", Context.MODE_PRIVATE)
    }

    fun getDefaultPreferences(): SharedPreferences = defaultPreferences

    fun getPrivacyPreferences(): SharedPreferences = privacyPreferences

    fun setLgpdConsent(lgpdConsent: Boolean?) = with(privacyPreferences.edit()) {
        // putString returns the editor, so let yields non-null whenever a value is given, and only
        // a null argument reaches remove. Example: true stores "true", while null deletes
        // lgpd_consent instead of storing "null".
        if (lgpdConsent?.let { putString("lgpd_consent", it.toString()) } == null) {
            remove("lgpd_consent")
        }
        // apply writes to disk asynchronously, but reads through the same SharedPreferences
        // instance see the new value at once.
        apply()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, s: String?) {
        // Keys other than these two fall through the when without effect.
        when(s) {
            "IABTCF_TCString" -> {
                Logger.debug("PrivacyStore - $s changes detected")
                // Signal UPDATED consent to adapters with TCString format
                privacyHandlers.toList().forEach { privacyHandler ->
                    Logger.debug("PrivacyHandler - stored IABTCF_TCString changed detected")

                    // A state other than UNDEFINED means consent was set through the API, which
                    // wins over the stored TCF string, so this handler is skipped.
                    if(privacyHandler.consentState.get() != ConsentState.UNDEFINED) {
                        Logger.debug("PrivacyHandler - publisher consent was passed through the API, not processing it")
                        return@forEach
                    }

                    val vendorIdsWithConsent = privacyHandler.getTcfVendorIds()
                    Logger.debug("PrivacyHandler - vendor ids with consent [${vendorIdsWithConsent.joinToString(",")}]")

                    // Only adapters that are initialized, return false from
                    // consumeTcStringFromPrefs, and have a network vendor id in the consented list
                    // are called. All others get no call, so this path only ever raises consent to
                    // true and never withdraws it.
                    privacyHandler.adapterPool.value.getAll()
                            .filter { adapter -> adapter.isInitialized() }
                            .filterNot{ adapter -> adapter.consumeTcStringFromPrefs()}
                            .filter{ adapter -> vendorIdsWithConsent.contains(adapter.network.vendorId)}.forEach { adapter ->
                                Logger.debug("PrivacyHandler - notifying ${adapter.marketingName} with consent=true")
                                adapter.onGdprChange(true)
                            }
                }
            }
            "IABTCF_AddtlConsent" -> {
                Logger.debug("PrivacyStore - $s changes detected")
                // Signal UPDATED consent to adapters with AC String format
                privacyHandlers.toList().forEach { privacyHandler ->

                    Logger.debug("PrivacyHandler - stored IABTCF_AddtlConsent changed detected")

                    if(privacyHandler.consentState.get() != ConsentState.UNDEFINED) {
                        Logger.debug("PrivacyHandler - publisher consent was passed through the API, not processing it")
                        return@forEach
                    }

                    val addtlConsentIds = privacyHandler.getAddtlConsentIds()
                    Logger.debug("PrivacyHandler - vendor ids with consent [${addtlConsentIds.joinToString(",")}]")

                  // Same filtering as the TCString branch, but it checks additional-consent ids
                  // and starts from getInitializedAdapters instead of filtering the whole pool.
                  privacyHandler.getInitializedAdapters()
                        .filterNot { adapter ->
                            adapter.consumeTcStringFromPrefs()
                        }.filter { adapter ->
                            addtlConsentIds.contains(adapter.network.vendorId)
                        }.forEach { adapter ->
                                Logger.debug("PrivacyHandler - notifying ${adapter.marketingName} with consent=true")
                                adapter.onGdprChange(true)
                        }
                }
            }
        }
    }

}
