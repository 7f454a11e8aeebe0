/*
 * A function object that answers any DataStore corruption error with empty Preferences, so
 * whatever the damaged store held is dropped.
 */
package tech.jalvalor.core_sdk.core

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

internal object EmptyPreferencesHandler : (CorruptionException) -> Preferences {
    override fun invoke(e: CorruptionException): Preferences = emptyPreferences()
}
