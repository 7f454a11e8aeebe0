/*
 * Bundles the mediation dependencies into one constructor-built holder, so collaborators can take
 * a single object and read each dependency as a public property. Besides these, it holds a shared
 * map of pending requests and a static instance in its companion object.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.TrackingIdUtils
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.internal.user.IUser
import com.fyber.fairbid.internal.utils.ScreenUtils
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediationConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * A helper class that holds the dependencies used for mediation.
 */
class MediationComponents(
    val mediationConfig: MediationConfig,
    val adapterPool: AdapterPool,
    val executorService: ScheduledThreadPoolExecutor,
    val analyticsReporter: MediationEventReporter,
    val clockHelper: Utils.ClockHelper,
    val idUtils: IdUtils,
    val trackingIDsUtils: TrackingIdUtils,
    val privacyHandler: PrivacyConsentHandler,
    val screenUtils: ScreenUtils,
    val fetchResultFactory: FetchResult.Factory,
    val expirationManager: ExpirationTracker,
    val odtHandler: OdtRequestSender,
    val analyticsDataHolder: AnalyticsDataHolder,
    val user: IUser,
) {
    /**
     * Keys and values are both typed as Any. ConcurrentHashMap permits access from several threads
     * but rejects null keys and values.
     */
    val pendingRequests = ConcurrentHashMap<Any, Any>()

    companion object {
        // @JvmField exposes lock as a static field on MediationComponents for Java callers,
        // instead of through the Companion accessor.
        @JvmField
        val lock = NoOpNetworkLoader()
    }
}
