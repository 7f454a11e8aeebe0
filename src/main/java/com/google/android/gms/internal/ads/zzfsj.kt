/*
 * Suspending state transform: wraps the incoming zzfrz's zzbp() result as a zzfrx in a zzfsb,
 * calls zzd with the builder's zzb() and the held string, then returns zza().
 */
package com.google.android.gms.internal.ads

internal class zzfsj(
    private val zzb: String,
) : suspend (zzfrz) -> zzfrz {

    override suspend fun invoke(stateMessage: zzfrz): zzfrz {
        return zzfsa
            .zza(stateMessage.zzbp() as zzfrx)
            .also { builder -> builder.zzd(builder.zzb(), zzb) }
            .zza()
    }
}
