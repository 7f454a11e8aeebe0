package tech.jalvalor.core_sdk.core

import androidx.datastore.preferences.core.MutablePreferences

// Writes the given config as JSON under the ad units preference key
internal fun PreferenceSaveContinuation(source: Config): suspend MutablePreferences.() -> Unit = { this[AppDataRepository.adUnitsKey] =
                    AppDataRepository.json.encodeToString(Config.serializer(), source) }
