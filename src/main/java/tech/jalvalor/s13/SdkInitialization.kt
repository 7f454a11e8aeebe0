package tech.jalvalor.s13

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import tech.jalvalor.core_sdk.core.SdkCore

/**
 * Registers CrackleMarkupSsp with the core SDK's adapter map when Android starts the provider, as the
 * other adapter modules do. The provider serves no data.
 */
class SdkInitialization : ContentProvider() {
    override fun onCreate(): Boolean {
        // The map is copied and reassigned; an adapter with the same name replaces the earlier one.
        SdkCore.sspMap = SdkCore.sspMap.toMutableMap().apply {
            CrackleMarkupSsp.getInstance().let { put(it.name, it) }
        }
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

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
