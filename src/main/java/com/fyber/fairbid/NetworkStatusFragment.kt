/*
 * Shows a test-suite screen for one ad network, named by the "NETWORK_NAME" argument. The screen
 * has a status section built from the network's AdapterStatus, an optional test-mode section, and
 * lists of custom, mediation and bidding instances. onViewCreated takes a ViewModelHolder from the
 * static ViewModelHolder.holders map, or creates one, so a recreated view reuses the same
 * controller and data. populateViews builds every adapter and section, and bindStatusHolder then
 * fills the instance lists and rebuilds the sectioned list. Observers on the holder and on its
 * TestModeObservable push later changes into the adapters, while EventBus codes 9, 10 and 11
 * become toasts between onStart and onStop.
 */
package com.fyber.fairbid

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.fyber.fairbid.common.lifecycle.FetchFailure
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.AdapterException
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.ArrayList
import java.util.Collections
import java.util.Observer
import kotlin.Pair

open class NetworkStatusFragment : Fragment() {

    /**
     * Routes EventBus messages into handleMessage; it is registered in onStart and unregistered in
     * onStop, so codes 9 to 11 reach it only while the fragment is started.
     */
    val messageCallback = Handler.Callback { msg -> handleMessage(msg) }

    /**
     * Re-applies the test-mode row whenever the holder's TestModeObservable notifies; the cast
     * assumes it is only added to a TestModeObservable.
     */
    val testModeObserver = Observer { observable, _ ->
        updateTestModeState(observable as TestModeObservable)
    }

    /**
     * Rebinds the instance lists whenever the ViewModelHolder notifies, which resets their results
     * and rebuilds the section list through updateCache.
     */
    val holderObserver = Observer { observable, _ ->
        bindStatusHolder(observable as ViewModelHolder)
    }

    lateinit var statusListView: ListView
    lateinit var statusAdapter: InstanceListSection
    lateinit var mediationInstancesAdapter: InstanceAdapter
    lateinit var mediationSection: InstanceListSection
    lateinit var biddingAdapter: InstanceAdapter
    lateinit var biddingSection: InstanceListSection
    lateinit var customInstancesAdapter: InstanceAdapter
    lateinit var customInstancesSection: InstanceListSection
    lateinit var concatAdapter: SectionedListAdapter
    /**
     * Stays null when the network does not support test mode; updateDataSet and
     * updateTestModeState check this null to skip the test-mode section and row.
     */
    var testModeAdapter: TestModeRowAdapter? = null
    lateinit var testModeSection: InstanceListSection
    /**
     * Set in onViewCreated before populateViews runs, because populateViews dereferences it for
     * test-mode networks; cleared in onDestroyView only when the fragment is removed or the
     * activity finishes.
     */
    var statusHolder: ViewModelHolder? = null
    lateinit var statusRowsAdapter: StatusRowsAdapter

    /**
     * Returns true for codes 9, 10 and 11 and false for any other code. For code 9 with Pair("p1",
     * failure whose message is "timeout"), the error toast reads "p1: timeout".
     */
    fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            9 -> {
                @Suppress("UNCHECKED_CAST") val data =
                        msg.obj as Pair<String, FetchFailure>
                showToast(
                        R.layout.fb_error_toast,
                        "${data.first}: ${data.second.message}"
                )
            }
            11 -> {
                @Suppress("UNCHECKED_CAST") val data =
                        msg.obj as Pair<String, String>
                showToast(
                        R.layout.fb_error_toast,
                        "${data.first}: ${data.second}"
                )
            }
            // msg.obj is only interpolated here, so any object works; its string form is put
            // before the fixed "No ad available" text.
            10 -> {
                showToast(
                        R.layout.fb_message_toast,
                        "${msg.obj}: No ad available"
                )
            }
            else -> return false
        }
        return true
    }

    /**
     * Replaces the toast's default view with the inflated layout; that layout must contain a
     * TextView with id android.R.id.message for the text to be set.
     */
    private fun showToast(layoutResId: Int, text: String) {
        val context = activity
        val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        val toastView = LayoutInflater.from(context).inflate(layoutResId, null)
        toastView.findViewById<TextView>(android.R.id.message).text = text
        toast.view = toastView
        toast.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fb_fragment_network_status, container, false)

    /**
     * Creates every adapter and section but puts only the status section into concatAdapter;
     * updateDataSet, reached through bindStatusHolder, later sets the full section list.
     * statusListView must already be assigned, because createSectionHeader builds its entries from
     * it.
     */
    fun populateViews(rootView: View) {
        val rootInflater = LayoutInflater.from(rootView.context)
        val statusHeaders = ArrayList(
            Collections.singleton(
                rootInflater.createSectionHeader(
                    "Status",
                    R.layout.fb_row_section_header,
                    getString(R.string.fb_ts_network_integration_status_header)
                )
            )
        )

        val sdkHolder = SdkHolder.instance
        val statusInfo = sdkHolder.adapterStatusRepository().forName(arguments.getString("NETWORK_NAME"))

        rootView.findViewById<TextView>(R.id.TestSuite_Network_TitleLabel).setText(statusInfo.displayName)

        val statusRows = statusInfo.buildStatusRows()

        // State 3 marks a failed status row
        val anyAvailable = statusRows.none { it.state == 3 }

        // Kept as a field so refreshNetworkStatus can replace its rows when the adapter start
        // completes.
        statusRowsAdapter = StatusRowsAdapter(rootInflater, statusRows)

        statusAdapter = InstanceListSection(statusHeaders, statusRowsAdapter)

        // Only test-mode networks get testModeAdapter and testModeSection; otherwise
        // testModeSection stays uninitialized, and updateDataSet never reads it because
        // testModeAdapter is null.
        if (statusInfo.supportsTestMode) {

            val testModeController =
                statusHolder!!.testModeInfo

            val infoClickedAction = Runnable {
                testModeController.showNetworkTestModeInstructions()
            }

            testModeAdapter = TestModeRowAdapter(
                rootInflater, infoClickedAction,
                testModeController.testModeAllowed
            )

            val testModeHeaders = ArrayList(
                Collections.singleton(
                    rootInflater.createSectionHeader(
                        "Test Mode",
                        R.layout.fb_row_section_header,
                        getString(R.string.fb_ts_network_test_mode_header)
                    )
                )
            )

            testModeSection = InstanceListSection(
                testModeHeaders,
                testModeAdapter!!
            )
        }

        // Mediation shows a warning when no status row has state 3; bidding also needs
        // biddingSupported, and custom instances also need a non-null initializationSource.
        // refreshNetworkStatus applies the same three rules, so both places must change together.
        mediationInstancesAdapter = InstanceAdapter(rootInflater).apply {
            showWarning = anyAvailable
            notifyDataSetChanged()
        }

        val mediationInflater = LayoutInflater.from(activity)
        val mediationHeaderText = getString(
            R.string.fb_ts_network_mediation_placements_header,
            getString(statusInfo.networkNameRes)
        )
        val mediationHeaders = ArrayList(
            Collections.singleton(
                mediationInflater.createSectionHeader(
                    "Network Instances",
                    R.layout.fb_row_section_header,
                    mediationHeaderText
                )
            )
        )

        mediationSection = InstanceListSection(
            mediationHeaders,
            mediationInstancesAdapter
        )

        biddingAdapter = InstanceAdapter(rootInflater).apply {
            showWarning = anyAvailable && statusInfo.biddingSupported
            notifyDataSetChanged()
        }

        val biddingContextInflater = LayoutInflater.from(activity)

        val biddingHeaders = ArrayList(
            Collections.singleton(
                biddingContextInflater.createSectionHeader(
                    "Programmatic Network Instances",
                    R.layout.fb_row_section_header,
                    getString(
                        R.string.fb_ts_network_bidding_placements_header,
                        getString(statusInfo.networkNameRes)
                    )
                )
            )
        )

        // The bidding section gets a footer only when bidding is unsupported; otherwise it gets an
        // empty footer list.
        val footers =
            if (!statusInfo.biddingSupported) {
                ArrayList(
                    Collections.singleton(
                        biddingContextInflater.createSectionHeader(
                            "Bidding is not supported yet on this version of FairBid",
                            R.layout.fb_row_section_footer,
                            getString(R.string.fb_ts_network_biding_not_supported)
                        )
                    )
                )
            } else {
                ArrayList()
            }

        biddingSection = InstanceListSection(
            biddingHeaders,
            footers,
            biddingAdapter
        )

        customInstancesAdapter = InstanceAdapter(rootInflater).apply {
            showWarning = anyAvailable && statusInfo.initializationSource != null
            notifyDataSetChanged()
        }
        val customHeaders = ArrayList(
            Collections.singleton(
                LayoutInflater.from(activity).createSectionHeader(
                    "Custom Integration Instances",
                    R.layout.fb_row_section_header,
                    getString(
                        R.string.fb_ts_network_non_traditional_placements_header,
                        getString(statusInfo.networkNameRes)
                    )
                )
            )
        )
        customInstancesSection = InstanceListSection(
            customHeaders,
            customInstancesAdapter
        )

        // When no row has state 3 but the adapter has not finished starting, the rows are rebuilt
        // once the start future completes, so the adapter-start row can leave its "not started
        // yet" state; the listener runs on the SDK listener executor.
        if (anyAvailable && !statusInfo.adapterStartFuture.isDone) {
            statusInfo.adapterStartFuture.addListener(Runnable {
                refreshNetworkStatus(statusInfo)
            }, sdkHolder.listenerExecutor())
        }
        // Starts with the status section alone; updateDataSet later replaces this adapter with one
        // holding every non-empty section.
        concatAdapter = SectionedListAdapter()
        concatAdapter.setSections(listOf(statusAdapter))
    }

    /**
     * Observers are always detached. The holder, its EventBus receivers, banner ads and placements
     * listener are released only when the fragment is removed or the activity finishes; after any
     * other teardown the holder stays in ViewModelHolder.holders for the next onViewCreated to
     * reuse.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        statusHolder!!.deleteObserver(holderObserver)
        statusHolder!!.testModeInfo.deleteObserver(testModeObserver)

        if (isRemoving || activity.isFinishing) {
            // Each InHouseBidResponse result in the mediation or bidding lists has its cached ad
            // cast to BannerCachedAd and destroyed; the cast assumes these results hold banners.
            mediationInstancesAdapter.instanceResults.values.forEach {
                if (it is InHouseBidResponse) {
                    (it.cachedAd as BannerCachedAd).destroyBanner(false)
                }
            }
            biddingAdapter.instanceResults.values.forEach {
                if (it is InHouseBidResponse) {
                    (it.cachedAd as BannerCachedAd).destroyBanner(false)
                }
            }

            val cleanedHolder = statusHolder!!
            // Removing the map entry makes the next screen for this network build a new holder and
            // controller.
            ViewModelHolder.holders.remove(cleanedHolder.networkName)
            EventBus.unregisterReceiver(33, cleanedHolder.receiver)
            EventBus.unregisterReceiver(34, cleanedHolder.receiver)
            EventBus.unregisterReceiver(35, cleanedHolder.receiver)
            EventBus.unregisterReceiver(8, cleanedHolder.testModeInfo.receiver)
            val controller = cleanedHolder.controller
            val serviceContainer = SdkHolder.serviceContainer
            // The placements listener is removed only when an application context is available.
            if (serviceContainer.contextReference().applicationContext != null) {
                serviceContainer.placementsHandler.value
                    .removePlacementsListener(controller.placementsListener)
            }
            statusHolder = null
        }
    }

    /**
     * Re-adds the test-mode observer and pushes the current state, so the row shows changes made
     * while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        statusHolder!!.testModeInfo.addObserver(testModeObserver)
        updateTestModeState(statusHolder!!.testModeInfo)
    }

    override fun onStart() {
        super.onStart()
        EventBus.registerReceiver(9, messageCallback)
        EventBus.registerReceiver(10, messageCallback)
        EventBus.registerReceiver(11, messageCallback)
    }

    override fun onStop() {
        EventBus.unregisterReceiver(9, messageCallback)
        EventBus.unregisterReceiver(10, messageCallback)
        EventBus.unregisterReceiver(11, messageCallback)
        super.onStop()
    }

    /**
     * Order matters: statusListView must be set before populateViews builds section headers from
     * it, and statusHolder must be set before populateViews reads its testModeInfo.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.TestSuite_Network_BackImageButton)
            .setOnClickListener { activity.fragmentManager.popBackStack() }
        view.findViewById<View>(R.id.TestSuite_Network_CloseImageButton)
            .setOnClickListener { activity.finish() }

        statusListView = view.findViewById<ListView>(R.id.TestSuite_Network_StatusInfoList)
        val fragmentArgs = arguments

        val instanceNetwork = fragmentArgs.getString("NETWORK_NAME")

        // Holders are cached by network name, so a recreated view for the same network reuses the
        // existing controller and instance data.
        var viewToRetain = ViewModelHolder.holders[instanceNetwork] as ViewModelHolder?

        val sdkHolder = SdkHolder.instance

        if (viewToRetain == null) {
            val newViewToRetain =
                ViewModelHolder()

            // A network unknown to the status repository, or one with no adapter in the pool,
            // stops view creation with IllegalArgumentException.
            val statusInfo = sdkHolder.adapterStatusRepository().forName(instanceNetwork)
                ?: throw IllegalArgumentException("Unable to obtain network status for $instanceNetwork")

            val networkAdapter = sdkHolder.adapterPool()
                .getAdapter(statusInfo.network.canonicalName, false)
                ?: throw IllegalArgumentException(
                    "Unable to get an adapter for " +
                            statusInfo.network.canonicalName
                )

            val controller =
                TestSuiteNetworkController(
                    networkAdapter,
                    sdkHolder.configurationProvider().sdkConfiguration,
                    SdkHolder.serviceContainer.fetchCacheKeyProvider.value
                )

            newViewToRetain.controller = controller
            newViewToRetain.networkName = instanceNetwork
            newViewToRetain.testModeInfo =
                TestModeObservable(
                    controller,
                    sdkHolder.adapterStatusRepository().forName(instanceNetwork)
                )

            // The holder's receiver is registered only when the holder is created and unregistered
            // only in onDestroyView's final cleanup, so it outlives recreated views.
            EventBus.registerReceiver(33, newViewToRetain.receiver)
            EventBus.registerReceiver(34, newViewToRetain.receiver)
            EventBus.registerReceiver(35, newViewToRetain.receiver)

            ViewModelHolder.holders[instanceNetwork] = newViewToRetain

            viewToRetain = newViewToRetain
        }
        // Hold current holder
        statusHolder = viewToRetain
        populateViews(view)
        // Fills the instance adapters and swaps in the full section list; updateTestModeState then
        // sets the test-mode row from the current state.
        bindStatusHolder(viewToRetain)
        updateTestModeState(statusHolder!!.testModeInfo)

        // Observe holder and test mode changes
        viewToRetain.addObserver(holderObserver)
        viewToRetain.testModeInfo.addObserver(testModeObserver)
        statusListView.adapter = concatAdapter

        // Sends a TEST_SUITE_NETWORK_SCREEN_SHOWN analytics event carrying the network's canonical
        // name each time the view is created, if the repository knows the network.
        sdkHolder.adapterStatusRepository().forName(instanceNetwork)?.run {
            val canonicalName = this.network.canonicalName
            val analyticsReporter = sdkHolder.analyticsReporter() as AnalyticsReporter
            val event = analyticsReporter.eventFactory
                .createEvent(AnalyticsEventType.TEST_SUITE_NETWORK_SCREEN_SHOWN)
            event.networkData = NetworkEventData(canonicalName)
            EventSenderHelper.sendEvent(analyticsReporter.eventSender, event, "event", event, false)
        }
    }

    /**
     * Runs when the adapter start future completes; it rebuilds the status rows and reapplies the
     * warning rules used in populateViews.
     */
    fun refreshNetworkStatus(info: AdapterStatus) {
        val rows = info.buildStatusRows()
        statusRowsAdapter.dataSet = rows
        statusRowsAdapter.notifyDataSetChanged()
        val anyAvailable = rows.none { it.state == 3 }
        mediationInstancesAdapter.apply {
            showWarning = anyAvailable
            notifyDataSetChanged()
        }
        biddingAdapter.apply {
            showWarning = anyAvailable && info.biddingSupported
            notifyDataSetChanged()
        }
        customInstancesAdapter.apply {
            showWarning = anyAvailable && info.initializationSource != null
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces each instance adapter's rows with the holder's lists and gives each a new empty
     * instanceResults map, so results from an earlier binding are dropped.
     */
    private fun ViewModelHolder.updateCache() {
        customInstancesAdapter.apply {
            dataSet = customInstances
            instanceResults = HashMap()
            notifyDataSetChanged()
        }
        mediationInstancesAdapter.apply {
            dataSet = mediationInstances
            instanceResults = HashMap()
            notifyDataSetChanged()
        }
        biddingAdapter.apply {
            dataSet = biddingInstances
            instanceResults = HashMap()
            notifyDataSetChanged()
        }
        updateDataSet()
    }

    /**
     * Section order is fixed: status, test mode, custom, mediation, bidding, and instance sections
     * with no rows are left out. For example, a network without test mode and with only mediation
     * instances shows status, then mediation. A new SectionedListAdapter is built and set on the
     * list each time.
     */
    private fun updateDataSet() {

        val newContent = mutableListOf<InstanceListSection>()

        newContent.add(statusAdapter)

        if (testModeAdapter != null) {
            newContent.add(testModeSection)
        }

        if (customInstancesAdapter.dataSet.isNotEmpty()) {
            newContent.add(customInstancesSection)
        }

        if (mediationInstancesAdapter.dataSet.isNotEmpty()) {
            newContent.add(mediationSection)
        }

        if (biddingAdapter.dataSet.isNotEmpty()) {
            newContent.add(biddingSection)
        }

        concatAdapter = SectionedListAdapter()
        concatAdapter.setSections(newContent)
        statusListView.adapter = concatAdapter
    }

    fun bindStatusHolder(holder: ViewModelHolder) {
        holder.updateCache()
    }


    /**
     * Does nothing when test mode is unsupported. The flag in statusPair is true when test mode is
     * on or not allowed, so with testModeAllowed false it is true whatever testModeEnabled holds.
     */
    fun updateTestModeState(testModeState: TestModeObservable) {
        testModeAdapter?.apply {

            statusPair = Pair(
                testModeState.infoMessage,
                testModeState.testModeEnabled || !testModeState.testModeAllowed
            )

            notifyDataSetChanged()
        }
    }

    /**
     * Builds rows in the order configuration, SDK, credentials, activities, permissions, adapter
     * start. The credentials and adapter-start rows share one condition and are both skipped when
     * the SDK was started externally, so the list holds either 6 rows or 4.
     */
    fun AdapterStatus.buildStatusRows(): ArrayList<StatusRow> {

        val statusInfo = ArrayList<StatusRow>(6)

        // A downloaded adapter gets the OK row. Otherwise configurationFailed picks a row whose
        // text depends on whether the network is ADMOB, and every other case gets the generic
        // failure row.
        val configurationStatus: StatusRow =
            if (adapterDownloaded) {
                StatusRow(
                    3,
                    R.string.fb_ts_network_configuration_ok,
                    R.drawable.fb_ic_configured_success,
                    1,
                    false,
                    ""
                )
            } else if (configurationFailed) {
                StatusRow(
                    R.string.fb_ts_network_configuration_failed,
                    R.drawable.fb_ic_configured_failure,
                    if (network == Network.ADMOB) {
                        R.string.fb_ts_mediation_network_status_only_admob_missing_configuration
                    } else {
                        R.string.fb_ts_mediation_network_status_only_gam_missing_configuration
                    }
                )
            } else {
                StatusRow(
                    3,
                    R.string.fb_ts_network_configuration_failed,
                    R.drawable.fb_ic_configured_failure,
                    3,
                    false,
                    ""
                )
            }

        statusInfo.add(configurationStatus)

        // For an integrated SDK, the minimum-version check comes before the dependency-mismatch
        // check; for an SDK that is not integrated, the row shows the disabled reason when there
        // is one.
        when {
            sdkIntegrated -> {
                val version = sdkVersion()
                val versionCheck = versionChecker()
                // When versionChecker() returns AutoRequestConfig.TRUE, the row shows the
                // below-minimum message formatted with the found and minimum versions; a version
                // of "?" passes false for the flag next to the text.
                if (versionCheck == AutoRequestConfig.TRUE) {
                    val fSdkStatus = StatusRow(
                        5,
                        R.string.fb_ts_network_sdk_integrated,
                        R.drawable.fb_ic_sdk_integrated_failure,
                        3,
                        "?" != version,
                        resources.getString(
                            R.string.fb_ts_mediation_network_status_below_minimum_version,
                            version,
                            minimumVersion
                        )
                    )
                    statusInfo.add(fSdkStatus)
                } else if (dependenciesMismatch) {
                    val dependenciesVersionsMismatch =
                        resources.getString(R.string.fb_ts_network_dependencies_version_do_not_match)

                    // The text puts the version and the mismatch message on two lines, e.g.
                    // "7.1.0\n" followed by the mismatch text; for a "?" version only the mismatch
                    // text is used.
                    val fSdkStatus = StatusRow(
                        5,
                        R.string.fb_ts_network_sdk_integrated,
                        R.drawable.fb_ic_sdk_integrated_success,
                        2,
                        true,
                        if ("?" != version) {
                            "$version\n$dependenciesVersionsMismatch"
                        } else {
                            dependenciesVersionsMismatch
                        }
                    )
                    statusInfo.add(fSdkStatus)
                } else {
                    val fSdkStatus = StatusRow(
                        5,
                        R.string.fb_ts_network_sdk_integrated,
                        R.drawable.fb_ic_sdk_integrated_success,
                        1,
                        "?" != version,
                        version
                    )
                    statusInfo.add(fSdkStatus)
                }
            }
            disabledReason != null -> {
                val fSdkStatus = StatusRow(
                        5,
                        R.string.fb_ts_network_sdk_not_integrated,
                        R.drawable.fb_ic_sdk_integrated_failure,
                        3,
                        true,
                        disabledReason.let {
                            // Only MINIMUM_OS_REQUIREMENTS_NOT_MET has its own message; every
                            // other reason shows the reason-not-specified text.
                            val fbTsMediationNetworkStatusReasonNotSpecified =
                                this@NetworkStatusFragment.getString(R.string.fb_ts_mediation_network_status_reason_not_specified)
                            if (it == AdapterDisabledReason.MINIMUM_OS_REQUIREMENTS_NOT_MET)
                                this@NetworkStatusFragment.getString(R.string.fb_ts_mediation_network_status_minimum_os_requirements_not_met)
                            else
                                fbTsMediationNetworkStatusReasonNotSpecified
                        }
                )
                statusInfo.add(fSdkStatus)
            }
            else -> {
                val fSdkStatus = StatusRow(
                    5,
                    R.string.fb_ts_network_sdk_not_integrated,
                    R.drawable.fb_ic_sdk_integrated_failure,
                    3,
                    false,
                    ""
                )
                statusInfo.add(fSdkStatus)
            }
        }

        // Credentials are joined with ",\n", so ["appId", "key"] gives "appId,\nkey"; an empty
        // credential list passes false for the flag, with empty text.
        if (initializationSource != InitializationSource.SDK_STARTED_EXTERNALLY) {

            val credentialsStatus =
                if (credentialsFound) {
                    val credentialsText = StringBuilder()
                    for (credential in credentials) {
                        if (credentialsText.isNotEmpty()) {
                            credentialsText.append(",\n")
                        }
                        credentialsText.append(credential)
                    }
                    StatusRow(
                        4,
                        R.string.fb_ts_network_credentials_found,
                        R.drawable.fb_ic_credentials_success,
                        1,
                        credentialsText.isNotEmpty(),
                        credentialsText.toString()
                    )
                } else {
                    StatusRow(
                        4,
                        R.string.fb_ts_network_credentials_not_found,
                        R.drawable.fb_ic_credentials_failure,
                        3,
                        false,
                        ""
                    )
                }
            statusInfo.add(credentialsStatus)


        }

        val activitiesStatus =
            if (missingActivities.isEmpty()) {
                StatusRow(
                    2,
                    R.string.fb_ts_network_all_activities_present,
                    R.drawable.fb_ic_activities_success,
                    1,
                    false,
                    ""
                )
            } else {
                StatusRow(
                    2,
                    R.string.fb_ts_network_missing_activities,
                    R.drawable.fb_ic_activities_failure,
                    3,
                    false,
                    ""
                )
            }

        statusInfo.add(activitiesStatus)


        val permissionsStatus =
            if (!hasMissingPermissions()) {
                StatusRow(
                    1,
                    R.string.fb_ts_network_all_permissions_present,
                    R.drawable.fb_ic_permissions_success,
                    1,
                    false,
                    ""
                )
            }
            else {
                StatusRow(
                    1,
                    R.string.fb_ts_network_missing_permissions,
                    R.drawable.fb_ic_permissions_failure,
                    2,
                    false,
                    ""
                )
            }


        statusInfo.add(permissionsStatus)

        if (initializationSource != InitializationSource.SDK_STARTED_EXTERNALLY) {



            val adapterStartStatus =
                if (adapterStartFuture.isDone) {
                    @Suppress("JoinDeclarationAndAssignment")
                    val adapterStartInfo: StatusRow = try {
                        if (adapterStartFuture.get() as Boolean) {
                            StatusRow(
                                6,
                                R.string.fb_ts_network_adapter_started,
                                R.drawable.fb_ic_network_started,
                                1,
                                false,
                                ""
                            )
                        } else {
                            StatusRow(
                                6,
                                R.string.fb_ts_network_adapter_failed_to_start,
                                R.drawable.fb_ic_network_failed_to_start,
                                3,
                                false,
                                ""
                            )
                        }
                    } catch (e: Exception) {
                        var reason = e.message
                        val cause = e.cause
                        if (cause is AdapterException) {
                            reason = cause.reason.value
                        }
                        StatusRow(
                            6,
                            R.string.fb_ts_network_adapter_failed_to_start,
                            R.drawable.fb_ic_network_failed_to_start,
                            3,
                            true,
                            reason ?: ""
                        )
                    }
                    adapterStartInfo
                } else {
                    // A start still pending shows the not-started-yet text with the started icon.
                    StatusRow(
                        6,
                        R.string.fb_ts_network_adapter_not_started_yet,
                        R.drawable.fb_ic_network_started,
                        1,
                        false,
                        ""
                    )
                }
            statusInfo.add(adapterStartStatus)
        }
        return statusInfo

    }

    /**
     * Builds a non-selectable header or footer entry for InstanceListSection. FixedViewInfo is an
     * inner class of ListView, so statusListView must already be set. The inflated layout's root
     * must be a TextView, because it is cast to one to show sectionText.
     */
    fun LayoutInflater.createSectionHeader(
        dataSet: String,
        layoutResId: Int,
        sectionText: String
    ): ListView.FixedViewInfo {
        val info = statusListView.FixedViewInfo()
        info.data = dataSet
        info.isSelectable = false
        info.view = inflate(layoutResId, statusListView, false)
        (info.view as TextView).text = sectionText
        return info
    }

}
