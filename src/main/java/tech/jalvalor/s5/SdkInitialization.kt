package tech.jalvalor.s5

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import tech.jalvalor.core_sdk.core.AdController

/**
 * When declared as a provider, Android calls onCreate before Application.onCreate, so registration
 * needs no explicit init call.
 */
internal class SdkInitialization : ContentProvider() {
    // Registers this module's adapters in the core SDK's adapter map.
    override fun onCreate(): Boolean {
        // Copies the map before adding, which keeps existing entries and replaces any with the
        // same name.
        MintegralBidSsp.instance.let { mintegral ->
            MintegralSsp.instance.let { mbridgeSsp ->
                AdController.sspMap = AdController.sspMap.toMutableMap().apply {
                    put(mintegral.name, mintegral)
                    put(mbridgeSsp.name, mbridgeSsp)
                }
            }
        }
        // Returning true reports that the provider started.
        return true
    }

    /**
     * This provider serves no data. Every operation returns null or 0.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(
        uri: Uri,
        values: ContentValues?
    ): Uri? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }
}
