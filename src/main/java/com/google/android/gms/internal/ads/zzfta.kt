/*
 * Suspending block that ignores its scope and only calls zzm on the held zzftd.
 */
package com.google.android.gms.internal.ads

import kotlinx.coroutines.CoroutineScope

internal class zzfta(
    private val zzb: zzftd,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        zzb.zzm()
    }
}
