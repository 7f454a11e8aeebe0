package com.google.android.gms.internal.ads

/** Replaces any stored state with the default instance. */
internal class zzfsm : suspend (zzfrz) -> zzfrz {
    /**
     * The incoming state is ignored and the default is always returned.
     */
    override suspend fun invoke(stateMessage: zzfrz): zzfrz {
        return zzfrz.zzd()
    }
}
