/*
 * Hosts mediated banner ads inside a FrameLayout: it fetches the first banner once the view is
 * attached to a container, and swaps in refreshed banners when refresh is enabled. The first fetch
 * runs from show() through onDisplayResult to onNewDisplay, which sets up the refresh scheduler,
 * completes loadedFuture via detachAsync and passes the wrapper to setBanner. setBanner posts
 * replaceBanner to the main-thread executor, which attaches the new view with attachBanner and
 * destroys the previous wrapper. Refreshes form a chain: each displayed request registers an
 * impression-store listener that calls refresh(), whose future feeds onRefreshDisplay and then
 * onNewDisplay again. Atomic flags make attach, show and destroy take effect once, and hide or
 * destroy work waits on loadedFuture so it runs only after the first load succeeded or failed.
 */
package com.fyber.fairbid

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.internal.InternalBannerOptions
import com.fyber.fairbid.common.banner.BannerWrapper
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.AdDisplay
import com.fyber.fairbid.common.lifecycle.DisplayResult
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.request.MediationRequest
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is passed to FrameLayout, so context is that activity, which getAdWidth and
 * updateBannerOptions cast back; the constructor's mediationRequest only seeds the mutable field
 * of the same name.
 */
internal class BannerView2(
    activity: Activity,
    val placementId: Int,
    mediationRequest: MediationRequest,
    private val controller: BannerController,
    private val scheduledExecutor: ScheduledThreadPoolExecutor,
    private val mainThreadExecutor: HandlerExecutorService,
    private val displayManager: DisplayCallbacks,
    private val analyticsReporter: AnalyticsReporter2,
    private val activityProvider: ContextReference,
    private val bannerHeightCropCalculator: BannerSizeResolver
) : FrameLayout(activity) {

    /**
     * Wrapper currently attached; setBanner replaces it and destroyBannerView sets it to null.
     */
    private var banner: BannerWrapper? = null

    /**
     * Created only for the first non-refresh, non-test-suite display when refresh is enabled;
     * setBanner re-arms it and destroyBannerView cancels it.
     */
    private var refreshScheduler: BackoffRetryTask? = null
    /**
     * currentDisplay supplies the PlacementShow for analytics and the AdDisplay used on destroy;
     * onNewDisplay shifts it into previousDisplay, which replaceBanner needs before it destroys
     * the old wrapper.
     */
    private var currentDisplay: ShowResultData? = null
    private var previousDisplay: ShowResultData? = null
    /**
     * Set by attachToContainer or updateBannerOptions; detachFromContainer and showInContainer
     * read it, so they must not run before attachToContainer has stored it.
     */
    private lateinit var popupContainer: BannerLifecycleListener
    /**
     * Most recent refresh copy, kept so setInternalBannerOptions can update it as well.
     */
    private var refreshRequest: MediationRequest? = null
    var onSizeChangeListener: BannerWrapper.OnSizeChangeListener? = null
    /**
     * Replaced by setBanner with the request of each displayed banner, so after a refresh it
     * points to the refresh copy.
     */
    private var mediationRequest: MediationRequest = mediationRequest

    /**
     * destroyed, showRequested and attachedToContainer are flipped with compareAndSet so their
     * steps run once even when called repeatedly.
     */
    private val destroyed = AtomicBoolean(false)
    private val showRequested = AtomicBoolean(false)
    private val refreshEnabled = AtomicBoolean(false)
    private val attachedToContainer = AtomicBoolean(false)

    /**
     * Future of the refresh in flight; refresh() replaces it, and onRefreshDisplay swaps in an
     * empty one after consuming it.
     */
    private var refreshedDisplayResultFuture = SettableFuture.create<ShowResultData>()
    /**
     * Completed with null by detachFromContainer after the first display or by onError;
     * trackLoaded and handleLoadCompleted defer their work until then.
     */
    val loadedFuture: SettableFuture<Void> = SettableFuture.create()
    /**
     * When true, onError still completes loadedFuture but skips reporting the failure to the
     * controller.
     */
    val waitingDestroy = AtomicBoolean(false)

    /**
     * Keeps the current request and the latest refresh copy on the same options, so whichever is
     * displayed next carries them.
     */
    private fun setInternalBannerOptions(options: InternalBannerOptions?) {
        mediationRequest.internalBannerOptions = options
        refreshRequest?.internalBannerOptions = options
    }

    fun attachToContainer(activity: Activity, popupContainer: BannerLifecycleListener) {
        // Runs once; later calls are ignored until destroyBannerView clears the flag.
        if (attachedToContainer.compareAndSet(false, true)) {
            // Stored before show() because the first display path ends in detachFromContainer,
            // which reads popupContainer.
            this.popupContainer = popupContainer
            show()
            // Fetching starts at once, while placing the view in the container is posted to the
            // main thread.
            mainThreadExecutor.execute { showInContainer(popupContainer, this, activity) }
        }
    }

    /**
     * The hide is reported at once, but the view becomes GONE only after loadedFuture completes,
     * so a banner still loading is hidden when its first result arrives.
     */
    fun trackLoaded() {
        (analyticsReporter as MediationEventReporter).trackBannerHide(
            mediationRequest,
            currentDisplay?.placementShow
        )
        loadedFuture.addListener({ result, error -> hideOnLoad(this, result, error) }, mainThreadExecutor)
    }

    fun show() {
        // Only the first call fetches; later calls return immediately.
        if (!showRequested.compareAndSet(false, true)) {
            return
        }
        val adDisplayManager = displayManager as AdDisplayManager
        val currentTimeMillis = adDisplayManager.clock.currentTimeMillis
        val mediationManager = adDisplayManager.mediationManager as MediationManager
        // The start time from the display manager's clock travels with the fetch future; success
        // goes to onDisplayResult and failures to onDisplayError.
        adDisplayManager.listenForMediationResult(
            mediationRequest,
            mediationManager.fetch(mediationRequest, null),
            { result, placementShow, adDisplay -> onDisplayResult(this, result, placementShow, adDisplay) },
            { error -> onDisplayError(this, error) },
            currentTimeMillis
        )
    }

    fun detachAsync() {
        // Both container steps are posted to the main thread.
        mainThreadExecutor.execute { detachFromContainer(this@BannerView2) }
    }

    fun refresh() {
        Logger.debug("BannerView - About to perform a new banner fetch refresh")
        if (destroyed.get()) {
            Logger.debug("BannerView - The banner has already been destroyed, not proceeding with the refresh...")
            return
        }
        // Copying leaves the current request untouched, and the refresh mark makes onNewDisplay
        // skip scheduler setup and detachAsync for this result.
        val refreshRequest = MediationRequest(mediationRequest).apply { setRefresh() }
        this.refreshRequest = refreshRequest

        // Each refresh gets its own future. While the view is alive its successful outcome is
        // passed on to onNewDisplay.
        val resultFuture = SettableFuture.create<ShowResultData>()
        refreshedDisplayResultFuture = resultFuture
        // The listener gets this exact future, letting onRefreshDisplay tell whether a newer
        // refresh has replaced it.
        resultFuture.addListener({ result, error ->
            onRefreshDisplay(this, resultFuture, refreshRequest, result, error)
        }, mainThreadExecutor)
        // Both receive resultFuture, so this fetch's outcome reaches onRefreshDisplay rather than
        // onDisplayResult.
        val onDisplayResult = BannerResultListener(resultFuture)
        val onError = BannerRequestErrorHandler(resultFuture)
        val adDisplayManager = displayManager as AdDisplayManager
        val currentTimeMillis = adDisplayManager.clock.currentTimeMillis
        val mediationManager = adDisplayManager.mediationManager as MediationManager
        adDisplayManager.listenForMediationResult(
            refreshRequest,
            mediationManager.fetch(refreshRequest, null),
            onDisplayResult,
            onError,
            currentTimeMillis
        )
    }

    fun makeVisible() {
        // Both the analytics event and the post are skipped when the view is already VISIBLE.
        if (visibility != View.VISIBLE) {
            (analyticsReporter as MediationEventReporter).trackBannerUnhide(
                mediationRequest,
                currentDisplay?.placementShow
            )
            mainThreadExecutor.execute { setVisible(this) }
        }
    }

    /**
     * Clamped height of the real banner view; returns WRAP_CONTENT (-2) when destroyed or when no
     * real view exists.
     */
    fun getAdHeight(): Int = if (!destroyed.get() && banner?.realBannerView != null) {
        val adHeight = banner!!.adHeight
        bannerHeightCropCalculator.clampBannerHeight(adHeight, mediationRequest)
    } else LayoutParams.WRAP_CONTENT

    /**
     * Falls back to WRAP_CONTENT when destroyed, when no banner is set, or when a full-width
     * banner cannot read the root view width; e.g. a 320-wide wrapper in a 1080-pixel root view
     * reports 320, or 1080 if isUsingFullWidth is set.
     */
    fun getAdWidth(): Int = (this@BannerView2
        .takeUnless { destroyed.get() }?.run {
            banner?.let {
                if (it.isUsingFullWidth) {
                    val activity: Activity? = context as Activity?
                    activity?.window?.decorView?.rootView?.width
                } else it.adWidth
            }
        }
        ?: LayoutParams.WRAP_CONTENT)

    /**
     * Throws IllegalStateException with this message when the request has no options.
     */
    fun getInternalBannerOptions(): InternalBannerOptions = checkNotNull(
        mediationRequest.internalBannerOptions
    ) { "A banner request should contain banner options" }

    fun getPlacementShow(): PlacementShow? = currentDisplay?.placementShow

    /**
     * Both branches schedule destroyBannerView after loadedFuture completes; the flag only decides
     * whether the destroy is reported to analytics.
     */
    fun handleLoadCompleted(destroy: Boolean) {
        if (destroy) {
            (analyticsReporter as MediationEventReporter).trackBannerDestroy(
                mediationRequest,
                currentDisplay?.placementShow
            )
        }

        loadedFuture.addListener(
            { result, error -> destroyBannerView(this, result, error) },
            mainThreadExecutor
        )
    }

    /**
     * Used by destroyBannerView so a refresh still in flight has its banner destroyed instead of
     * shown.
     */
    fun listenForRefreshResult() {
        refreshedDisplayResultFuture.addListener({ result, error ->
            onRefreshResult(
                this,
                result,
                error
            )
        }, mainThreadExecutor)
    }

    fun updateBannerOptions(
        newInternalOptions: InternalBannerOptions,
        newPopupContainer: BannerLifecycleListener
    ): Boolean {
        // Only an attached view can move; otherwise nothing changes and false is returned.
        val activity = (context as Activity?)?.takeIf { attachedToContainer.get() }
        var result = false
        activity?.let {
            // The old container is captured before the swap so addToContainer can hide the view
            // there and show it in the new one.
            val oldContainer = popupContainer
            setInternalBannerOptions(newInternalOptions)
            popupContainer = newPopupContainer
            mainThreadExecutor.execute { addToContainer(oldContainer, this, it) }
            result = true
        }
        return result
    }

    /**
     * Called for the first display and for each successful refresh; request tells which.
     */
    fun onNewDisplay(displayResult: ShowResultData, request: MediationRequest) {
        previousDisplay = currentDisplay
        currentDisplay = displayResult

        val adDisplay = displayResult.adDisplay
        val banner = displayResult.displayResult.bannerWrapper
        // A result arriving after destroy is destroyed right away instead of attached.
        if (destroyed.get() && banner != null) {
            mainThreadExecutor.execute { destroyWrapper(this@BannerView2, banner, adDisplay) }
            return
        }
        // Only the first display configures refresh and completes loadedFuture via detachAsync;
        // refresh results go straight to setBanner.
        if (!request.isRefresh()) {
            if (!request.isTestSuiteRequest()) {
                // E.g. interval 30 with mode not OFF enables refresh; interval 0 disables it
                // whatever the mode.
                val shouldEnableRefresh =
                    request.bannerRefreshInterval > 0 &&
                            request.internalBannerOptions?.refreshMode != BannerOptions.RefreshMode.OFF

                refreshEnabled.set(shouldEnableRefresh)

                if (refreshEnabled.get()) {
                    refreshScheduler = request.run {
                        // Manual mode uses delay 0 and a SingleShotRetryTask that is not scheduled
                        // here; otherwise a BackoffRetryTask is scheduled after the interval, e.g.
                        // 30 seconds.
                        val time =
                            if (internalBannerOptions?.refreshMode == BannerOptions.RefreshMode.MANUAL) 0 else bannerRefreshInterval
                        val limit = bannerRefreshLimit
                        val refreshCallback = RetrySchedule(
                            this@BannerView2,
                            time,
                            limit
                        )
                        val manualRefresh =
                            mediationRequest.internalBannerOptions?.refreshMode == BannerOptions.RefreshMode.MANUAL

                        RetryTask(
                            activityProvider.lifecycleTracker,
                            manualRefresh,
                            this@BannerView2,
                            time,
                            refreshCallback,
                            limit,
                            scheduledExecutor
                        ).let {
                            if (manualRefresh) {
                                SingleShotRetryTask(it, refreshCallback, scheduledExecutor)
                            } else {
                                BackoffRetryTask(it, refreshCallback, scheduledExecutor).also {
                                    task -> task.schedule(time, TimeUnit.SECONDS)
                                }
                            }
                        }
                    }
                }
            }
            // Runs for test-suite requests too, so loadedFuture completes even without refresh.
            detachAsync()
        }
        setBanner(banner, request, adDisplay, displayResult.placementShow)
    }

    fun setBanner(
        newBanner: BannerWrapper?,
        request: MediationRequest,
        display: AdDisplay,
        placementShow: PlacementShow
    ) {
        // A null wrapper is only logged; the current banner and request stay in place.
        if (newBanner != null) {
            // Clears the cancelled flag and resets the retry schedule whenever a new banner is
            // set.
            refreshScheduler?.run {
                cancelled = false
                retrySchedule.reset()
            }
            val oldBanner = banner
            // Field and request change now but attaching is posted; replaceBanner reads the field
            // when it runs, so it attaches the newest wrapper even if another setBanner came in
            // between.
            banner = newBanner
            mediationRequest = request

            mainThreadExecutor.execute { replaceBanner(this, request, display, placementShow, oldBanner) }

            // Registers on the request just stored, which is how each displayed banner arms the
            // next refresh.
            if (refreshEnabled.get()) {
                listenImpressionStoreUpdates()
            }
        } else {
            Logger.error("BannerView - There's an unknown issue with the banner")
        }
    }

    fun attachBanner(
        bannerWrapper: BannerWrapper,
        request: MediationRequest,
        display: AdDisplay,
        placementRequestResult: PlacementRequestResult
    ) {
        // A request cancelled by destroyBannerView reports not displayed without touching the view
        // hierarchy.
        if (!request.isCancelled) {
            bannerWrapper.realBannerView?.run {
                Logger.debug("BannerView - Attaching the banner to the UI hierarchy")
                // An Android view can have only one parent, so it is detached from any previous
                // parent before addView.
                this.parent?.let {
                    Logger.debug("BannerView - The banner view has a parent, let's remove it from there...")
                    (it as ViewManager).removeView(this)
                }

                // Clears any banner view this frame held before.
                removeAllViews()
                val adHeight = bannerWrapper.adHeight
                // Height is clamped against the request and placement result; width is taken
                // unchanged.
                val clampedBannerHeightAndReport =
                    bannerHeightCropCalculator.clampBannerHeightAndReport(
                        adHeight,
                        request,
                        placementRequestResult
                    )
                addView(
                    this,
                    LayoutParams(
                        bannerWrapper.adWidth,
                        clampedBannerHeightAndReport,
                        Gravity.CENTER
                    )
                )

                bannerWrapper.apply {
                    // Later size changes from the wrapper are forwarded through postResize.
                    setSizeChangeListener(
                        BannerWrapper.OnSizeChangeListener { width, height ->
                            postResize(this@BannerView2, this@run, width, height)
                        })
                    this@BannerView2.visibility = View.VISIBLE
                }

                // The display is marked shown only after the view is in place and visible; each
                // failure path sets false instead.
                display.adDisplayedListener.set(true)
                bannerWrapper.onBannerAttachedToView()
            } ?: run {
                Logger.error("BannerView - The banner view is null")
                display.adDisplayedListener.set(false)
            }
        } else {
            display.adDisplayedListener.set(false)
        }
    }

    /**
     * The listener runs on scheduledExecutor and calls refresh() for every update, ignoring its
     * result and error.
     */
    fun listenImpressionStoreUpdates() = mediationRequest.addImpressionStoreUpdatedListener(
        { result, error -> onImpressionStoreUpdated(this, result, error) },
        scheduledExecutor
    )

    fun onError(error: BannerError) {
        // Completed first so deferred hide or destroy work runs even after a failure.
        loadedFuture.set(null)
        if (!waitingDestroy.get()) {
            Logger.debug("BannerView - error occurred - failure ${error.failure} with message ${error.errorMessage}")
            mainThreadExecutor.execute { reportError(this@BannerView2, error) }
        }
    }

    companion object {
        /**
         * Hands the failure to the controller, keyed by placementId.
         */
        fun reportError(bannerView: BannerView2, error: BannerError) {
            bannerView.controller.destroyBanner(bannerView.placementId, error.failure)
        }

        fun hideOnLoad(bannerView: BannerView2, result: Void?, error: Throwable?) =
            bannerView.setVisibility(View.GONE)

        fun setVisible(bannerView: BannerView2) = bannerView.setVisibility(View.VISIBLE)

        /**
         * Order: hide in the old container, show in the new one, announce the load there, then
         * tell the wrapper it is attached again.
         */
        fun addToContainer(oldContainer: BannerLifecycleListener, bannerView: BannerView2, activity: Activity) {
            oldContainer.hide(bannerView)
            bannerView.popupContainer.show(bannerView, activity)
            bannerView.popupContainer.onBannerLoaded(bannerView)
            bannerView.banner?.onBannerAttachedToView()
        }

        fun postResize(
            bannerView: BannerView2,
            view: View,
            width: Int,
            height: Int
        ) {
            // Size callbacks are moved onto mainThreadExecutor before any layout change.
            bannerView.mainThreadExecutor.execute { resizeView(bannerView, view, width, height) }
        }

        /**
         * Ignored after destroy; otherwise the real view is re-laid out centered and the new size
         * is forwarded to onSizeChangeListener.
         */
        fun resizeView(bannerView: BannerView2, view: View, width: Int, height: Int) = if (!bannerView.destroyed.get()) {
            view.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
            bannerView.onSizeChangeListener?.onSizeChange(width, height)
        } else {
            Unit
        }

        /**
         * First-display path: tells the container the banner loaded, then completes loadedFuture.
         */
        fun detachFromContainer(bannerView: BannerView2) {
            bannerView.popupContainer.onBannerLoaded(bannerView)
            bannerView.loadedFuture.set(null)
        }

        fun showInContainer(
            container: BannerLifecycleListener,
            bannerView: BannerView2,
            activity: Activity
        ) {
            Logger.debug(
                "BannerView - show - container: \u00a7" + container
            )
            // Shows through the popupContainer field; the container argument is only logged.
            bannerView.popupContainer.show(bannerView, activity)
        }

        /**
         * bannerView is not used; only the wrapper and its display are destroyed.
         */
        fun destroyWrapper(
            bannerView: BannerView2,
            displayResult: BannerWrapper,
            adDisplay: AdDisplay?
        ) {
            destroyBanner(displayResult, adDisplay)
        }

        fun destroyBannerView(
            bannerView: BannerView2,
            result: Void?,
            error: Throwable?
        ) {
            with(bannerView) {
                // Hides only if attached and clears the flag, so a repeated destroy does not hide
                // again.
                if (attachedToContainer.compareAndSet(true, false)) {
                    Logger.debug("BannerView - destroy - hide container: $popupContainer")
                    popupContainer.hide(bannerView)
                }

                Logger.debug("BannerView - destroy - banner view: $bannerView")
                // Everything below runs once however many times destroy is requested.
                if (destroyed.compareAndSet(false, true)) {
                    // clear internal state

                    onSizeChangeListener = null
                    // The field is cleared before destroying, so replaceBanner calls posted
                    // earlier find no banner and only log.
                    val bannerWrapper = banner
                    bannerWrapper?.run {
                        bannerView.banner = null
                        setSizeChangeListener(null)
                        destroyBanner(this, currentDisplay?.adDisplay)
                    }

                    // Cancelling the request makes a pending attachBanner report the display as
                    // not shown.
                    mediationRequest.setCancelled(true)

                    // Stops the timer without interrupting a running task and, when refresh is on,
                    // destroys the banner of any refresh still being fetched.
                    refreshScheduler?.run {
                        cancelled = true
                        timerTask?.cancel(false)
                        if (bannerView.refreshEnabled.get()) {
                            listenForRefreshResult()
                        }
                    }
                    visibility = View.INVISIBLE
                }
            }
        }

        /**
         * Returns the wrapper's own destroy result; BannerDestroyedEvent is sent only when a
         * display is given.
         */
        private fun destroyBanner(bannerWrapper: BannerWrapper, display: AdDisplay?): Boolean =
            bannerWrapper.destroyBanner(true).also {
                display?.displayEventStream?.sendEvent(BannerDestroyedEvent())
            }

        fun replaceBanner(
            bannerView: BannerView2,
            request: MediationRequest,
            display: AdDisplay,
            placementShow: PlacementShow,
            oldBanner: BannerWrapper?
        ) {
            with(bannerView) {
                // Works on the banner field at run time, not on the wrapper that queued this call.
                banner?.let { banner ->
                    attachBanner(
                        banner,
                        request,
                        display,
                        placementShow.placementRequestResult
                    )
                    // A different earlier wrapper is destroyed with previousDisplay's AdDisplay;
                    // the first banner lands in the else branch, which only logs.
                    if (oldBanner != null && banner !== oldBanner) {
                        previousDisplay?.run {
                            destroyBanner(oldBanner, adDisplay)
                            banner.realBannerView?.also {
                                val bannerWidth = banner.adWidth
                                // The size is reapplied to the new view once the old banner is
                                // gone, then passed to onSizeChangeListener; a missing listener is
                                // only logged.
                                val bannerHeight =
                                    bannerHeightCropCalculator.clampBannerHeightAndReport(
                                        banner.adHeight,
                                        mediationRequest,
                                        placementShow.placementRequestResult
                                    )
                                Logger.debug("updating Banner LayoutParams with new width: $bannerWidth and height: $bannerHeight")
                                it.layoutParams =
                                    FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER)
                                it.requestLayout()
                                onSizeChangeListener?.onSizeChange(bannerWidth, bannerHeight)
                                    ?: Logger.error("BannerView - The banner doesn't exist anymore")
                            } ?: Logger.error("BannerView - The banner doesn't exist anymore")
                        }
                    } else {
                        Logger.error("BannerView - There's no old banner to destroy")
                    }
                }
            } ?: Logger.error("BannerView - The banner doesn't exist anymore")
        }

        fun onImpressionStoreUpdated(
            bannerView: BannerView2,
            earned: Boolean?,
            throwable: Throwable?
        ) = bannerView.refresh()

        fun onDisplayResult(
            bannerView: BannerView2,
            displayResult: DisplayResult,
            placementShow: PlacementShow,
            adDisplay: AdDisplay
        ) {
            // A success must also carry a wrapper with an available view; otherwise it becomes an
            // UNKNOWN error naming the fallback network, or [unknown].
            if (displayResult.isSuccess) {
                if (displayResult.isSuccess && displayResult.bannerWrapper?.isViewAvailable == true) {
                    // Passes the view's current request, so the first display is not treated as a
                    // refresh.
                    bannerView.onNewDisplay(
                        ShowResultData(displayResult, placementShow, adDisplay),
                        bannerView.mediationRequest
                    )
                } else {
                    val networkName = placementShow.fallbackNetworkModel?.name ?: "[unknown]"
                    bannerView.onError(
                        BannerError(
                            "Something unexpected happened - The first 'display event' for this banner view ($bannerView) " +
                                "was received but there's no BannerView associated to the load success from $networkName " +
                                "to be attached on screen",
                            RequestFailure.UNKNOWN
                        )
                    )
                }
            } else
                bannerView.onError(
                    BannerError(
                        displayResult.errorMessage,
                        displayResult.fetchFailure
                    )
                )
        }

        /**
         * Any exception from the fetch pipeline becomes an UNKNOWN failure carrying its message.
         */
        private fun onDisplayError(bannerView: BannerView2, error: Throwable) = bannerView.onError(
            BannerError(error.message, RequestFailure.UNKNOWN)
        )

        private fun onRefreshDisplay(
            bannerView: BannerView2,
            future: SettableFuture<ShowResultData>,
            request: MediationRequest,
            result: ShowResultData?,
            error: Throwable?
        ) {
            with(bannerView) {
                // False when a later refresh() has replaced refreshedDisplayResultFuture.
                val current = future === refreshedDisplayResultFuture
                if (destroyed.get()) {
                    // With refresh enabled, destroyBannerView hooks onRefreshResult to the current
                    // future, so only superseded futures destroy their banner here.
                    if (!current) onRefreshResult(bannerView, result, error)
                    return
                }
                // Replacing the consumed future keeps a later destroy from hooking onRefreshResult
                // to a result that is now on screen.
                if (current) refreshedDisplayResultFuture = SettableFuture.create()
                // Failed or view-less refresh results are dropped and the current banner stays.
                if (result != null && result.displayResult.isSuccess && result.displayResult.bannerWrapper != null) {
                    onNewDisplay(result, request)
                }
            }
        }

        fun onRefreshResult(
            bannerView: BannerView2,
            displayResultData: ShowResultData?,
            throwable: Throwable?
        ) {
            displayResultData?.run {
                val displayResult = this.displayResult
                // Only successful results hold a banner to destroy; null data and failures are
                // ignored, and throwable is unused.
                if (displayResult.isSuccess) {
                    Logger.debug("BannerView - The auction is finished but the banner should not be refreshed - destroying it.")
                    displayResult.bannerWrapper?.let {
                        destroyBanner(it, adDisplay)
                    }
                }
            }
        }
    }
}
