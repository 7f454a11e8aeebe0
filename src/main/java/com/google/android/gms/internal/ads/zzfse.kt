package com.google.android.gms.internal.ads

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory

/**
 * Factory that creates the [DataStore] holding [zzfrz] state, with its file
 * supplied by [zzfsd] for the provided context.
 */
class zzfse private constructor(
    private val zza: zzhqg<Context>,
) : zzhpx<DataStore<zzfrz>> {

    override fun zzb(): DataStore<zzfrz> {
        // Throws ClassCastException if the provider is not a zzchb.
        val context: Context = (zza as zzchb).zza()
        // Each call creates a new DataStore, so only one should be made per file in a process.
        val store: DataStore<zzfrz> = DataStoreFactory.create(
            serializer = zzfsc.zza,
            produceFile = zzfsd(context),
        )
        zzhqf.zzb(store)
        return store
    }

    companion object {
        @JvmStatic
        fun zza(contextSource: zzhqg<Context>): zzfse =
            zzfse(contextSource)
    }
}
