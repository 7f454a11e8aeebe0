/*
 * A ContentProvider used only as a startup hook. Android creates manifest-declared providers when
 * the app process starts, so onCreate registers this adapter with SdkCore. Every data operation is
 * a no-op returning null or zero.
 */
package tech.jalvalor.s11

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import tech.jalvalor.core_sdk.core.SdkCore

class SdkInitialization : ContentProvider() {

    // Registers this SSP adapter with the core SDK when the provider starts.
    override fun onCreate(): Boolean {
        // A new mutable map is built and reassigned rather than changing sspMap in place, and an
        // existing entry under the same name is replaced.
        VungleSsp.getInstance().let { adapter ->
            SdkCore.sspMap = SdkCore.sspMap
                .toMutableMap()
                .apply {
                    set(adapter.name, adapter)
                }
        }
        // True tells the system that the provider loaded.
        return true
    }

    override fun getType(uri: Uri): String? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * No rows are ever affected.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
