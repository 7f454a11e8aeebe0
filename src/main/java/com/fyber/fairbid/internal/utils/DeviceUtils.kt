/*
 * Reports whether Google Play services are usable on the device, querying once on first access and
 * caching the answer per instance.
 */
package com.fyber.fairbid.internal.utils

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

class DeviceUtils(
    val context: Context
) {
    val isGmsDevice: Boolean by lazy { checkGmsAvailable() }

    private fun checkGmsAvailable(): Boolean {
        // Any status other than SUCCESS, such as missing or outdated services, counts as
        // unavailable.
        return GoogleApiAvailability
            .getInstance()
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }
}
