/*
 * Wraps a zzfrx in a new zzfsb through one static, published entry point.
 */
package com.google.android.gms.internal.ads

import kotlin.PublishedApi

object zzfsa {
    @JvmStatic
    @PublishedApi
    internal fun zza(builder: zzfrx): zzfsb = zzfsb(builder)
}
