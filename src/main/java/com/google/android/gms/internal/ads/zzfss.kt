/*
 * Suspending block that ignores its scope and calls zzi on the held zzftd, passing the held
 * string.
 */
package com.google.android.gms.internal.ads

import kotlinx.coroutines.CoroutineScope

internal class zzfss(
    private val zzb: zzftd,
    private val zzc: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        zzb.zzi(zzc)
    }
}
