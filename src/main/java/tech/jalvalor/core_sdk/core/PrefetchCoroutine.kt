/*
 * Suspends while a new AppDataRepository built from the activity runs updateValues.
 */
package tech.jalvalor.core_sdk.core

import android.app.Activity

suspend fun prefetchAppData(activity: Activity) {
    AppDataRepository(activity).updateValues()
}
