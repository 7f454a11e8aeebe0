/*
 * Writes an empty default ItemList, JSON-encoded with the shared serializer, into a preferences
 * edit under the in-app SSP key.
 */
package tech.jalvalor.core_sdk.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stores a default [ItemList] under [AppDataRepository.inAppSspKey].
 */
internal object DefaultConfigSaver {
    fun save(editor: MutablePreferences) {
        editor[AppDataRepository.inAppSspKey] = AppDataRepository.json
            .encodeToString(ItemList.serializer(), ItemList())
    }
}
