/*
 * Returns the device advertising ID from Play services, or an empty string when it is null or the
 * lookup throws.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

internal class AdIdFetcher(
    private val context: Context
) {
    suspend fun getAdId(): String = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
    } catch (t: Throwable) {
        ""
    }
}
