package com.fyber.fairbid.mediation.abstr

import com.fyber.fairbid.InstanceMetadata
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.isPoolManaged
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.sdk.placements.Placement

/**
 * This class separates the logic needed to determine which caching
 * keys for fetch results should be used for each placement id
 */
class FetchCacheKeyPlacementIdProvider(
        val adapterPool: AdapterPool
) {

    /**
     * Returns the placement id when the fetch is a PMN load and the adapter
     * is pool-managed, or [null] otherwise
     */
    fun getPlacementIdForPmnLoad(
            fetchOptions: FetchOptions,
            networkAdapter: NetworkAdapter
    ): Int? {
        // Both conditions are required; a PMN load on an adapter that is not pool-managed gives
        // null, so no placement id enters the key.
        return if (fetchOptions.isPmnLoad && networkAdapter.isPoolManaged()) {
            fetchOptions.placement.id
        } else {
            null
        }
    }

    fun placementForSharedInstances(
        instanceMetadata: InstanceMetadata
    ): Int? {
        // Null for non-programmatic instances or adapters that are not pool-managed; otherwise the
        // instance's own placement id.
        return instanceMetadata
            .takeIf { it.isProgrammatic }
            ?.takeIf {
                // The lookup is serialized on the pool itself, as are the other lookups in this
                // class.
                val adapter = synchronized(adapterPool) {
                    adapterPool.getAdapter(it.networkName, true)
                }
                adapter.isPoolManaged()
            }
            ?.placement
            ?.id
    }

    /**
     * Evaluates if the id of a given [placement] should be used in the fetch cache keys.
     *
     * @return [placement] id if the network model is programmatic and its adapter is
     * pool-managed, null otherwise
     */
    fun placementIdForSharedInstances(networkModel: NetworkModel, placement: Placement): Int? =
            placementIdForSharedInstances(networkModel, placement.id)

    /**
     * Evaluates if a given [placementId] should be used in the fetch cache keys.
     *
     * @return [placementId] if the network model is programmatic and its adapter is
     * pool-managed, null otherwise
     */
    fun placementIdForSharedInstances(networkModel: NetworkModel, placementId: Int): Int? {
        return if (networkModel.isProgrammatic()) {
            val adapterPoolSupportsInstantiation = synchronized(adapterPool) {
                adapterPool.getAdapter(networkModel.name, true)
            }.isPoolManaged()

            // Same rule as placementForSharedInstances, but the caller supplies the id instead of
            // the instance's placement.
            placementId.takeIf { adapterPoolSupportsInstantiation }
        } else {
            null
        }
    }

    /**
     * Evaluates if a given [placementId] should be used in the fetch cache keys,
     * based on the network model of the [networkResult].
     */
    fun placementIdForSharedInstances(
        networkResult: NetworkResult,
        placementId: Int
    ): Int? = placementIdForSharedInstances(networkResult.networkModel, placementId)

}
