/*
 * Registers the Crackle RTB SSP adapter with the core SDK when Android creates this content
 * provider, adding it to the core's adapter map under the adapter's name. Every data operation is
 * a no-op that returns null or zero.
 */
package tech.jalvalor.s10

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import tech.jalvalor.core_sdk.core.SdkCore

class SdkInitialization : ContentProvider() {
    override fun onCreate(): Boolean {
        // Register this SSP adapter in the core SDK's adapter map
        val adapter = CrackleRtbSsp.instance
        // The map is copied, updated and reassigned rather than changed in place, and an existing
        // entry with the same name is replaced.
        SdkCore.sspMap = SdkCore.sspMap.toMutableMap().apply {
            this[adapter.name] = adapter
        }
        return true;
    }

    override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?
    ): Cursor? {
        return null;
    }

    override fun getType(uri: Uri): String? {
        return null;
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null;
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String?>?): Int {
        return 0;
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String?>?): Int {
        return 0;
    }
}
