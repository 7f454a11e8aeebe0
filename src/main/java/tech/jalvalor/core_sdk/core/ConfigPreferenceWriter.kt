/*
 * Serializes a ServerInfo to JSON and stores it under AppDataRepository.serverInfoKey in a
 * preferences edit.
 */
package tech.jalvalor.core_sdk.core

import androidx.datastore.preferences.core.MutablePreferences

internal class ConfigPreferenceWriter(private val config: ServerInfo){
   fun write(preferences: MutablePreferences){
       preferences[AppDataRepository.serverInfoKey] = AppDataRepository.json
           .encodeToString(ServerInfo.serializer(), config)
    }
}
