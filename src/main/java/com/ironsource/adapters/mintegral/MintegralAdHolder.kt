package com.ironsource.adapters.mintegral

import java.util.Collections
import java.util.WeakHashMap

/**
 * A class to hold a MintegralAd object in memory.
 */
internal class MintegralAdHolder<V> {

    /**
     * A map in charge of holding ad objects, keyed weakly by adapter
     */
    private val mintegralAds:MutableMap<MintegralAdapter, V> = Collections.synchronizedMap(WeakHashMap())

    /**
     * Get all MintegralAdapter associated with the ad holder
     */
    val adapters
        get() = mintegralAds.keys

    /**
     * Remove an ad from the map.
     *
     * @param key The key by which the ad is accessed.
     */
    fun removeAd(key: MintegralAdapter) {
        // Does nothing when the adapter has no entry.
        mintegralAds.remove(key)
    }

    /**
     * Retrieve an existing ad.
     *
     * @param key The key by which the ad is accessed.
     */
    fun retrieveAd(key: MintegralAdapter): V? {
        // Returns null if nothing was stored, the ad was removed, or the adapter's entry was
        // dropped after collection.
        return mintegralAds[key]
    }

    /**
     * Store an ad object in the map.
     *
     * @param key The key one wishes the ad to be accessible by.
     * @param ad The ad object itself.
     */
    fun storeAd(key: MintegralAdapter, ad: V) {
        // The entry lasts only while the adapter is still referenced elsewhere. Storing again for
        // the same adapter replaces its previous ad.
        mintegralAds[key] = ad
    }
}
