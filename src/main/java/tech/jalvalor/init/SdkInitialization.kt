/*
 * Registers the Google Ad Manager SSP adapter with AdController when the app process starts, using
 * a ContentProvider whose onCreate runs the registration and whose data methods return empty
 * results. Registration is gated on the Google Mobile Ads SDK version, but the adapter is
 * registered anyway if the version check throws.
 */
package tech.jalvalor.init

import tech.jalvalor.s3.GoogleAdManagerSsp
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.google.android.gms.ads.MobileAds
import tech.jalvalor.core_sdk.core.AdController

class SdkInitialization : ContentProvider() {

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        try {
            // The three clauses accept any major above 23, 23.x with minor above 3, and 23.3.y
            // only with micro above 0; for example 22.9.9 and 23.3.0 are rejected, while 23.3.1
            // and 24.0.0 are accepted.
            val gadsSdkVersion = MobileAds.getVersion()
            // Register only with Google Mobile Ads SDK newer than 23.3.0
            if (((gadsSdkVersion.majorVersion >= 23) &&
                (gadsSdkVersion.majorVersion != 23 || gadsSdkVersion.minorVersion >= 3) &&
                (gadsSdkVersion.majorVersion != 23 || gadsSdkVersion.minorVersion != 3 || gadsSdkVersion.microVersion > 0))
            ) {
                registerAdapter()
            }
        } catch (e: Throwable) {
            // Any failure while reading the version, including a missing class or method, still
            // registers the adapter.
            registerAdapter()
        }
        // Returning true reports the provider as loaded whether or not the adapter was registered.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    fun registerAdapter() {
        val s3Adapter = GoogleAdManagerSsp.getInstance()
        // Copies the current map and adds the adapter keyed by its name, replacing any entry with
        // the same name, before the copy is written back.
        val mutableMap = AdController.sspMap.toMutableMap().apply {
            set(s3Adapter.name, s3Adapter)
        }
        AdController.sspMap = mutableMap
        AdController.registerSsp(s3Adapter)
    }
}
