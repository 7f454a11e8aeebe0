/*
 * Stores one fixed string under the country-code key in the preferences passed to write.
 */
package tech.jalvalor.core_sdk.core

import androidx.datastore.preferences.core.MutablePreferences

internal class PreferenceWriter(
    private val value: String
) {

    fun write(preferences: MutablePreferences) {
        preferences[AppDataRepository.countryCodeKey] = value
    }
}
