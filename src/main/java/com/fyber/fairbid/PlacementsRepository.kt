/*
 * Holds the test suite's placement data in one shared instance. Construction marks it loaded when
 * the mediation config is already loaded, then listens for placement change events on the shared
 * executor. Each event covering all variants rebuilds placementList from the placements' ad units.
 * The first such event before loading snapshots the started adapters and completes loadedFuture,
 * while later ones post an update message to the main-thread handler, as runWhenLoaded does.
 */
package com.fyber.fairbid

import android.os.Handler
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.placements.IPlacementsHandler
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class PlacementsRepository {

    private val adapterPool: AdapterPool = SdkHolder.getAdapterPool()
    private val handler: Handler = EventBus.eventBusMainThread
    private val executor: ScheduledThreadPoolExecutor = SdkHolder.getExecutorService()
    /**
     * Holds every adapter by canonical name if the config was loaded in init, otherwise the
     * started adapters at the first full event.
     */
    var placements: List<NetworkAdapter> = emptyList()
    /**
     * Completed with null once; its done state decides whether a placement event posts an update
     * or finishes loading.
     */
    private val loadedFuture: SettableFuture<Any?> = SettableFuture.create()
    /**
     * Replaced whole on each all-variants event and empty until the first one arrives.
     */
    var placementList: List<TestSuitePlacement> = emptyList()

    companion object {
        // Created on the first getInstance call, so the init block and its listener registration
        // run once.
        private val sharedInstance by lazy { PlacementsRepository() }

        @JvmStatic
        @Synchronized
        fun getInstance(): PlacementsRepository = sharedInstance

        private fun onPlacementsChanged(
            repository: PlacementsRepository,
            event: IPlacementsHandler.PlacementChangeEvent
        ) {
            // Events that do not cover all variants leave the repository unchanged.
            if (event.allVariants) {
                val placements = event.placements

                repository.placementList = placements.values.map { placement ->
                    TestSuitePlacement(
                        name = placement.name,
                        id = placement.id,
                        adType = placement.adType,
                        adUnits = placement.adUnits.map { adUnit ->
                            val adUnitId = placement.name
                            val groups = adUnit.networks
                                .map {
                                    Logger.debug("trying to get adapter for instance with network name: ${it.name}")
                                    // Locks the pool, as init does when copying it; a null adapter
                                    // falls back to the warning icon.
                                    val adapter = synchronized(repository.adapterPool) {
                                        repository.adapterPool.getAdapter(it.name, true)
                                    }
                                    val adNetworkImage =
                                        adapter?.iconResource ?: R.drawable.fb_ic_warning
                                    TestSuiteNetworkInstance(
                                        instanceId = it.instanceId,
                                        instanceName = it.name,
                                        networkIcon = adNetworkImage,
                                        price = it.price,
                                        fallbackManualECpm = it.manualECpm,
                                        fallbackAutomatedECpm = it.autoECpm,
                                        instanceStatus = (if (it.isIdle) InstanceStatus.IDLE else InstanceStatus.NOT_REQUESTED),
                                        instanceType = when (it.type) {
                                            Type.TRADITIONAL -> InstanceType.TRADITIONAL
                                            Type.PROGRAMMATIC -> InstanceType.PROGRAMMATIC
                                            Type.MARKETPLACE -> InstanceType.MARKETPLACE
                                            Type.NONE -> InstanceType.NON_TRADITIONAL
                                        }
                                    )
                                }
                                .groupBy { it.instanceType }
                            // Programmatic holds the config's programmatic instances plus one
                            // marketplace entry with zero prices, so two such instances give three
                            // entries.
                            FetchContext(
                                id = adUnit.id,
                                name = adUnit.name,
                                traditional = groups[InstanceType.TRADITIONAL]
                                    ?: emptyList(),
                                programmatic = (groups[InstanceType.PROGRAMMATIC]
                                    ?: emptyList()) + TestSuiteNetworkInstance(
                                    instanceId = adUnitId,
                                    instanceName = Network.FYBERMARKETPLACE.canonicalName,
                                    networkIcon = R.drawable.fb_dt_turbine,
                                    price = 0.0,
                                    fallbackManualECpm = 0.0,
                                    fallbackAutomatedECpm = 0.0,
                                    instanceStatus = InstanceStatus.IDLE,
                                    instanceType = InstanceType.MARKETPLACE
                                ),
                                nonTraditional = groups[InstanceType.NON_TRADITIONAL]
                                    ?: emptyList()
                            )
                        },
                        isMrec = placement.isMrec
                    )
                }
                // When already loaded, the rebuilt list is announced; otherwise the started
                // adapters are stored and the future is completed, with no message posted.
                if (repository.loadedFuture.isDone) {
                    repository.runWhenLoaded()
                } else {
                    repository.placements = repository.adapterPool.startedAdapters
                    repository.loadedFuture.set(null)
                }
            }
        }
    }

    init {
        val placementsHandler: IPlacementsHandler = SdkHolder.dependencies.placementsHandler.value

        val mediationConfig = SdkHolder.getMediationConfig()

        if (mediationConfig.isLoaded) {
            val adapters = synchronized(adapterPool) {
                ArrayList(adapterPool.adaptersByCanonicalName.values)
            }
            placements = adapters
            loadedFuture.set(null)
        } else {
            Logger.debug("PlacementsRepository - mediationConfig not found or not loaded!")
        }

        // The callback runs on the shared executor, so placementList is written off the main
        // thread.
        placementsHandler.addPlacementsListener(executor) { event ->
            onPlacementsChanged(
                this,
                event
            )
        }
    }

    /**
     * Posts the update at once if loaded; otherwise the post is deferred to the executor until
     * loadedFuture completes.
     */
    fun runWhenLoaded() {
        val runner = Runnable { postUpdateMessage(this) }
        if (loadedFuture.isDone) runner.run() else loadedFuture.addListener(runner, executor)
    }

    /**
     * A null name, an unknown name, or no full event yet all give null; duplicate names return the
     * first match.
     */
    fun findPlacement(placementName: String?): TestSuitePlacement? {
        if (placementName == null)
            return null

        return placementList.firstOrNull { it.name == placementName }
    }

    private fun postUpdateMessage(repository: PlacementsRepository) {
        // Message code 2 goes to the main-thread event bus handler.
        val message = repository.handler.obtainMessage(2)
        repository.handler.sendMessage(message)
    }

}
