/*
 * Looks up a key, returning StartFailureReason.UNKNOWN when absent, using getOrDefault only on API
 * 28 and above.
 */
package com.fyber.fairbid

import android.os.Build

import java.util.HashMap

internal object MapCompat {
    @JvmStatic
    fun getOrUnknown(map: HashMap<String, Any>, key: String) = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
            map.getOrDefault(key, StartFailureReason.UNKNOWN)
        }
        else -> {
            map[key] ?: StartFailureReason.UNKNOWN
        }
    }
}
