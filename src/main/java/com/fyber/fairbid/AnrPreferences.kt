/*
 * Opens a private SharedPreferences file, named by the companion constant, from the given context
 * reference.
 */
package com.fyber.fairbid

import android.content.Context
import android.content.SharedPreferences
import com.fyber.fairbid.internal.ContextReference

internal class AnrPreferences(contextProvider: ContextReference) {

    /**
     * Opened once when the object is built, so every reader of this instance uses the same file.
     */
    val preferences: SharedPreferences = contextProvider.context().getSharedPreferences(
        SHARED_PREFERENCES_NAME,
        Context.MODE_PRIVATE
    )

    companion object {
        private const val SHARED_PREFERENCES_NAME = "fairbid_anr_preferences"
    }
}
