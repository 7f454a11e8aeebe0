/*
 * Builds display statuses for mediation network adapters once the adapter pool's future completes,
 * and publishes them through the event bus's main-thread handler. The constructor registers a
 * listener on that future, which runs on the shared scheduled executor. When a list arrives,
 * onAdaptersFetched stores the statuses, wraps a copy in a RelevantNetworksHolder, sends messages
 * 6 and 1, then completes ready. publishCurrentState re-sends messages 1 and 6, either at once if
 * ready is done or later as a listener on ready.
 */
package com.fyber.fairbid.sdk.mediation.data

import android.content.pm.PackageManager
import android.os.Handler
import com.fyber.fairbid.AdapterStatus
import com.fyber.fairbid.AdapterStatusProvider
import com.fyber.fairbid.ExternallyStartedAdapters
import com.fyber.fairbid.InitializationSource
import com.fyber.fairbid.ReflectionUtils
import com.fyber.fairbid.RelevantNetworksHolder
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class AdapterStatusRepository : AdapterStatusProvider {

    /**
     * Filled by onAdaptersFetched on the executor thread; forName searches it, so it is empty
     * until the fetch succeeds.
     */
    private val adapterStatuses = mutableListOf<AdapterStatus>()
    override var mediationAnalysis: RelevantNetworksHolder? = null
    private val mainHandler: Handler = EventBus.eventBusMainThread

    private val executor: ScheduledThreadPoolExecutor = SdkHolder.getScheduledExecutor()

    /**
     * Completed with null only after the statuses and mediationAnalysis are set, so anything
     * waiting on it sees populated state.
     */
    override val ready: SettableFuture<Void> = SettableFuture.create()

    /**
     * Registered at construction, so each repository instance reacts to the pool's single adapters
     * future.
     */
    init {
        SdkHolder.getAdapterPool()
            .adaptersFuture
            .addListener(SettableFuture.Listener<List<NetworkAdapter>> { adapters, throwable ->
                onAdaptersFetched(adapters, throwable)
            }, executor)
    }

    /**
     * Runs on the caller's thread when ready is already done; otherwise the runnable runs on the
     * executor once ready completes.
     */
    override fun publishCurrentState() {
        val runnable = Runnable { notifyStatusesUpdated() }
        if (ready.isDone) {
            runnable.run()
            return
        }
        ready.addListener(runnable, executor)
    }

    /**
     * Notifies the event bus of the adapters changes
     */
    private fun notifyStatusesUpdated() {
        // Message 1 carries a read-only view of the relevant networks; with no mediationAnalysis
        // only a warning is logged.
        mediationAnalysis?.let { mediationAnalysis ->
            mainHandler.sendMessage(mainHandler.obtainMessage(1).apply {
                obj = Collections.unmodifiableList(mediationAnalysis.relevantNetworks)
            })
        } ?: Logger.warn("AdapterStatusRepository - Unable to notify about updated statuses: mediation analysis is null")
        // Sent whether or not message 1 was.
        mainHandler.sendEmptyMessage(6)
    }

    /**
     * With a null list nothing is stored or sent and ready stays incomplete; throwable is not
     * read.
     */
    private fun onAdaptersFetched(adapters: List<NetworkAdapter>?, throwable: Throwable?) {
        if (adapters != null) {
            adapterStatuses.addAll(buildAdapterStatuses(adapters))
            mainHandler.sendEmptyMessage(6)

            // LinkedList copies the statuses, so the holder does not see later additions to
            // adapterStatuses.
            mediationAnalysis = RelevantNetworksHolder(LinkedList(adapterStatuses))

            // notify the event bus that the adapters have updated
            mediationAnalysis?.let { mediationAnalysis ->
                mainHandler.sendMessage(mainHandler.obtainMessage(1).apply {
                    obj = Collections.unmodifiableList(mediationAnalysis.relevantNetworks)
                })
            } ?: Logger.warn("AdapterStatusRepository - Unable to notify about updated statuses: mediation analysis is null")
            // Set last, so listeners queued by publishCurrentState find mediationAnalysis already
            // built.
            ready.set(null)
        }
    }

    /**
     * JvmStatic exposes buildAdapterStatuses as a static method to Java callers.
     */
    companion object {
        /**
         * Gets a collection of [AdapterStatus] objects from a collection of [NetworkAdapter] objects
         */
        @JvmStatic
        internal fun buildAdapterStatuses(adapters: List<NetworkAdapter>): List<AdapterStatus> {
            val statuses = mutableListOf<AdapterStatus>()
            // filter the FYBERMARKETPLACE & OFF-BOARD adapter
            val filtered = adapters.filter { adapter ->
                adapter.canonicalName != Network.FYBERMARKETPLACE.canonicalName
                        && (adapter.isOnBoard || adapter.configuration != null)
            }

            // Counts Google adapters that are on-board but unconfigured. For example, one such
            // AdMob adapter plus a configured GAM adapter gives a count of 1, so both statuses are
            // marked relevant. Two unconfigured ones give false for both.
            val onBoardGoogleAdapters = filtered.filter { adapter ->
                setOf(Network.ADMOB, Network.GAM).contains(adapter.network)
            }.filter { onBoardAdapter -> onBoardAdapter.isOnBoard && onBoardAdapter.configuration == null }
            // if there's one on-board admob/gam adapter, we will mark it as relevant, if more than 1, none will be marked
            val markAsRelevant = onBoardGoogleAdapters.size == 1

            // loop through the list of adapters and build a generic object with the data to be presented on the UI
            val context = SdkHolder.dependencies.getContextReference().applicationContext
            // Bails out before any status is built, so every adapter is dropped from the result.
            if (context == null) {
                Logger.warn("Trying to update the MediationInfo with a null context. Unable to proceed.")
                return emptyList()
            }

            for (adapter in filtered) {
                val packageManager = context.packageManager
                val packageName = context.packageName

                // check if there is some disabled permission
                val disabledPermissions = adapter.permissions.filter { permission ->
                    packageManager.checkPermission(
                        permission,
                        packageName
                    ) == PackageManager.PERMISSION_DENIED
                }
                // Denied permissions are logged here and also passed into the status.
                disabledPermissions.forEach { permission ->
                    Logger.warn("Permission $permission is missing from your manifest and is required for ${adapter.marketingName}")
                }

                // check if all the activities can be resolved in the user's app
                val disabledActivities = adapter.activities.filterNot { activity ->
                    Utils.activityExistsInPackage(context, activity)
                }

                // if has credentials, then get the credentials info
                val hasCredentials = adapter.configuration != null
                // credentialsInfo is only read for adapters that have a configuration.
                val credentials = if (hasCredentials) {
                    adapter.credentialsInfo
                } else {
                    emptyList()
                }

                val hasTestModeKey = adapter.hasTestMode

                // Looks up a static field named canonicalName plus "VersionMatch" on
                // InjectionStatus. For example, a name "x" reads field "xVersionMatch". A null
                // result counts as a match, so no mismatch is flagged.
                val versionsMatch = ReflectionUtils.getStaticFieldValue(
                    "com.fyber.fairbid.InjectionStatus",
                    adapter.canonicalName + "VersionMatch"
                ) as Boolean? ?: true

                // The lambdas defer reading the marketing version, the below-minimum flag and test
                // mode until the status asks for them. Uninitialized adapters get a fresh future
                // that is never set here.
                statuses.add(
                    AdapterStatus(
                        adapter.isOnBoard,
                        adapter.iconResource,
                        adapter.network,
                        adapter.adapterDisabledReason,
                        adapter.instanceNameResource,
                        adapter.marketingName,
                        { getSafeMarketingVersion(adapter) },
                        hasCredentials,
                        disabledPermissions,
                        disabledActivities,
                        adapter.areCredentialsAvailable,
                        credentials,
                        hasTestModeKey,
                        SdkHolder.dependencies.utils.value.isEmulator,
                        if (adapter.isInitialized) adapter.adapterStarted else SettableFuture.create<Boolean>(),
                        adapter is ProgrammaticNetworkAdapter,
                        if (ExternallyStartedAdapters.adapters.contains(adapter.canonicalName)) InitializationSource.SDK_STARTED_EXTERNALLY else null,
                        adapter.minimumSupportedVersion,
                        { getIntegratedVersionBelowMinimum(adapter) },
                        if (setOf(Network.GAM, Network.ADMOB).contains(adapter.network)) markAsRelevant else false,
                        { isTestModeEnabled(adapter) },
                        !versionsMatch
                    )
                )
            }

            // Sorts case-insensitively by marketing name using the default locale.
            statuses.sortWith(::compareByName)
            return statuses
        }

        private fun getIntegratedVersionBelowMinimum(adapter: NetworkAdapter) = adapter.isIntegratedVersionBelowMinimum
        /**
         * False when testModeInfo is null.
         */
        private fun isTestModeEnabled(adapter: NetworkAdapter) = adapter.testModeInfo?.second ?: false
        private fun getSafeMarketingVersion(adapter: NetworkAdapter) = adapter.getMarketingVersionSafely()

        /**
         * Names equal apart from case compare as 0 and keep their relative order in the stable
         * sort.
         */
        fun compareByName(o1: AdapterStatus, o2: AdapterStatus) =
            o1.marketingName.lowercase(Locale.getDefault()).compareTo(
                o2.marketingName.lowercase(Locale.getDefault())
            )
    }


    /**
     * Exact, case-sensitive match, returning the first hit. The result is null before adapters are
     * fetched.
     */
    override fun forName(name: String): AdapterStatus? {
        return adapterStatuses.firstOrNull { it.marketingName == name }
    }

}
