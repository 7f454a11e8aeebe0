/*
 * Fetches the device advertising ID on the IO dispatcher and returns an empty string when the ID
 * is null or the lookup throws.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.getAdId(): String {
    return withContext(Dispatchers.IO) {
        try {
            AdvertisingIdClient.getAdvertisingIdInfo(this@getAdId).id ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
