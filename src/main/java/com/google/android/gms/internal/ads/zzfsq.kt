/*
 * Suspending state transform: wraps the incoming zzfrz's zzbp() result as a zzfrx in a zzfsb,
 * calls zzc with the builder's zzb(), the held zzfrv's zza() and that zzfrv, then returns zza().
 */
package com.google.android.gms.internal.ads

internal class zzfsq(
    private val zzb: zzfrv,
) : suspend (zzfrz) -> zzfrz {

    override suspend fun invoke(stateMessage: zzfrz): zzfrz {
        return zzfsa
            .zza(stateMessage.zzbp() as zzfrx)
            .also { builder ->
                val string: zzhll = builder.zzb()
                builder.zzc(string, zzb.zza(), zzb)
            }
            .zza()
    }
}
