/*
 * Shows one test-suite placement, chosen by the PLACEMENT_NAME and AD_UNIT_ID arguments, as a
 * sectioned list of its non-traditional, waterfall and bidding instances, and tracks a live
 * placement request on screen. Event-bus callbacks, registered in onCreate and removed in
 * onDestroy, turn each incoming Message into a new copy of one instance list, push it into that
 * list's adapter and move the request-status rows from waterfall to auction to PMN load.
 * onViewCreated must run before any handler, since the handlers use the views and adapters it sets
 * up. Subclasses supply reload, setup and teardown and may override the impression and reset
 * hooks.
 */
package com.fyber.fairbid

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.mediation.adapter.marketplace.MarketplaceAdapter
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.Locale

abstract class TestSuitePlacementFragment2 : Fragment() {

    /**
     * Set by loadPlacementData from the registry, or to the dummy placement when none matches;
     * headers, handler id checks and the analytics event all read it.
     */
    lateinit var testSuitePlacement: TestSuitePlacement
    /**
     * Ad unit whose instance lists are shown; scrollToInstance computes list positions from its
     * original lists, not from the working copies below.
     */
    lateinit var testSuiteAdUnit: AdUnitInfo

    private lateinit var waterfallInstancesListAdapter: TestSuiteInstanceAdapter
    private lateinit var programmaticInstancesAdapter: TestSuiteInstanceAdapter
    private lateinit var nonTraditionalInstancesListAdapter: TestSuiteInstanceAdapter

    private lateinit var instancesListView: ListView

    private val adapterRegistry: AdapterRegistry = AdapterRegistry.getInstance()

    /**
     * Working copies of the ad unit's lists; each event handler replaces one of them with a new
     * list and never changes a list in place.
     */
    private var waterfallInstances: List<TestSuiteNetworkInstance> = listOf()
    private var programmaticInstances: List<TestSuiteNetworkInstance> = listOf()
    private var nonTraditionalInstances: List<TestSuiteNetworkInstance> = listOf()

    private lateinit var auctionSummary: AuctionSummaryViews

    private lateinit var auctionNoFillContainer: View
    private lateinit var placementRequestStatus: PlacementRequestStatusViews

    /**
     * Kept as fields so that register and unregister get the same instances; every handler returns
     * true, which under Android's Handler.Callback contract marks the Message as handled.
     */
    private val closeCallback: Handler.Callback = Handler.Callback { onCloseRequested(it) }
    private val pmnLoadStatusCallback: Handler.Callback = Handler.Callback { onPmnLoadStatus(it) }
    private val auctionFinishCallback: Handler.Callback = Handler.Callback { onAuctionFinish(it) }
    private val requestingCallback: Handler.Callback = Handler.Callback { onPlacementRequesting(it) }
    private val waterfallFinishCallback: Handler.Callback = Handler.Callback { onWaterfallFinish(it) }
    private val waterfallLineItemCallback: Handler.Callback = Handler.Callback { onWaterfallLineItem(it) }
    private val nonTraditionalLineItemCallback: Handler.Callback = Handler.Callback { onNonTraditionalLineItem(it) }

    /**
     * Fallback placement with id -1, UNKNOWN ad type and one ad unit with empty lists, so the
     * screen can still be built and first() finds an ad unit when the name is not found.
     */
    companion object {
        private val dummyPlacement = TestSuitePlacement(
            "Dummy placement",
            -1,
            Constants.AdType.UNKNOWN,
            listOf(AdUnitInfo(-1, "Dummy AdUnit", emptyList(), emptyList(), emptyList())),
            false)

        /**
         * Used by both the impression and no-fill paths, so the summary changes 500 ms after the
         * call, on the main looper whatever thread called.
         */
        private fun runDelayed(function: () -> Unit) {
            // runs the function on the main thread after a short delay
            Handler(Looper.getMainLooper()).postDelayed({ function() }, 500)
        }

        /**
         * Returns a new ArrayList with every entry replaced by a copy, so the adapter gets a fresh
         * list; entries match on both id and network name, and all duplicates that match are
         * updated.
         */
        private fun updateInstanceStatus(
            list: List<TestSuiteNetworkInstance>,
            networkName: String?,
            networkInstanceId: String?,
            status: InstanceStatus,
            price: Double?
        ) = list.map {
            if (it.id == networkInstanceId && it.networkName == networkName) {
                // A null price keeps the entry's current price; only the non-traditional handler
                // passes a real price.
                if (price != null) {
                    it.copy(requestStatus = status, price = price)
                } else {
                    it.copy(requestStatus = status)
                }
            } else {
                // Non-matching entries are copied unchanged, so an unknown id yields an equal
                // list.
                it.copy()
            }
        }.let { ArrayList(it) }
    }

    /**
     * Handles PMN load progress for a bidding instance: it updates the PMN row and the instance's
     * status in the programmatic list, then scrolls to it.
     */
    private fun onPmnLoadStatus(msg: Message): Boolean {
        val loadStatus = msg.obj as PmnLoadStatus

        val instanceId = loadStatus.instanceId
        val network = loadStatus.networkName
        val pmnLoadStatus = loadStatus.state

        // One-to-one mapping, so the adapter shows the same state the PMN loader reported.
        val newInstanceStatus = when (pmnLoadStatus) {
            PmnLoadState.LOADING -> {
                InstanceStatus.LOADING
            }
            PmnLoadState.SUCCESS -> {
                InstanceStatus.LOAD_SUCCESS
            }
            PmnLoadState.FAILURE -> {
                InstanceStatus.LOAD_FAILURE
            }
            PmnLoadState.TIMEOUT -> {
                InstanceStatus.LOAD_TIMEOUT
            }
            PmnLoadState.UNKNOWN_ERROR -> {
                InstanceStatus.UNKNOWN_ERROR
            }
        }

        // Only LOADING reveals the row and activates the label; the later states just swap the
        // icon, so a result is visible only after a LOADING message has shown the row.
        when (pmnLoadStatus) {
            PmnLoadState.LOADING -> {
                placementRequestStatus.pmnLoadRow.visibility = View.VISIBLE
                placementRequestStatus.pmnLoadLabel.setTextColor(placementRequestStatus.activeTextColor)
                placementRequestStatus.pmnLoadStatusIcon.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
                }

            }
            PmnLoadState.SUCCESS -> {
                placementRequestStatus.pmnLoadStatusIcon.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
                }
            }
            PmnLoadState.FAILURE,
            PmnLoadState.TIMEOUT,
            PmnLoadState.UNKNOWN_ERROR -> {
                placementRequestStatus.pmnLoadStatusIcon.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(resources.getDrawable(R.drawable.fb_instance_failure))
                }
            }
        }

        // Null price keeps each bidding instance's stored price.
        programmaticInstances = updateInstanceStatus(programmaticInstances, network, instanceId, newInstanceStatus, null)
        programmaticInstancesAdapter.items = programmaticInstances
        programmaticInstancesAdapter.notifyDataSetChanged()
        scrollToInstance(instanceId)
        return true
    }

    /**
     * Unlike the other instance handlers, this one updates the price and does not scroll.
     */
    private fun onNonTraditionalLineItem(msg: Message): Boolean {
        val nonTraditionalLineItem = msg.obj as NonTraditionalLineItemState
        val instanceId = nonTraditionalLineItem.instanceId
        val network = nonTraditionalLineItem.networkName
        val fetchStatus = nonTraditionalLineItem.fetchStatus
        val price = nonTraditionalLineItem.price

        val newInstanceStatus = when (fetchStatus) {
            FetchStatus.REQUESTING -> {
                InstanceStatus.REQUESTING
            }
            FetchStatus.FILL -> {
                InstanceStatus.FILL
            }
            FetchStatus.NO_FILL -> {
                InstanceStatus.NO_FILL
            }
            FetchStatus.TIMEOUT -> {
                InstanceStatus.TIMEOUT
            }
            FetchStatus.SKIPPED -> {
                InstanceStatus.SKIPPED
            }
            FetchStatus.CAPPED -> {
                InstanceStatus.CAPPED
            }
            FetchStatus.ADAPTER_ERROR -> {
                InstanceStatus.ADAPTER_ERROR
            }
            FetchStatus.UNSUPPORTED_AD_TYPE -> {
                InstanceStatus.UNSUPPORTED_AD_TYPE
            }
        }

        nonTraditionalInstances = updateInstanceStatus(nonTraditionalInstances, network, instanceId, newInstanceStatus, price)
        nonTraditionalInstancesListAdapter.items = nonTraditionalInstances
        nonTraditionalInstancesListAdapter.notifyDataSetChanged()

        return true
    }

    /**
     * Called when the close event arrives; subclasses decide how to request the placement again.
     */
    abstract fun reloadPlacement()

    private fun onCloseRequested(msg: Message): Boolean {
        reloadPlacement()
        return true
    }

    /**
     * Placement id travels in arg1 and the result in obj; messages for other placements are
     * ignored.
     */
    private fun onAuctionFinish(msg: Message): Boolean {
        val placementId = msg.arg1
        val finishState = msg.obj as AuctionFinishState
        if (testSuitePlacement.id == placementId) {
            placementRequestStatus.auctionStatusIcon.apply {
                visibility = View.VISIBLE
                when (finishState) {
                    AuctionFinishState.FILLED -> {
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
                    }
                    AuctionFinishState.NO_FILL -> {
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_no_fill))
                    }
                    // Timeout and failure share one icon, so the two can't be told apart on
                    // screen.
                    AuctionFinishState.TIMEOUT,
                    AuctionFinishState.FAILURE -> {
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_failure))
                    }
                }
            }
        }

        return true
    }

    /**
     * Here the placement id comes in obj as a boxed Int, not in arg1 as in the finish handlers; a
     * different type in obj would throw ClassCastException.
     */
    private fun onPlacementRequesting(msg: Message): Boolean {
        val placementId = msg.obj as Int
        if (testSuitePlacement.id == placementId) {
            placementRequestStatus.apply {
                waterfallLabel.setTextColor(inactiveTextColor)
                waterfallStatusIcon.visibility = View.GONE
                waterfallRow.visibility = View.GONE

                auctionLabel.setTextColor(inactiveTextColor)
                auctionStatusIcon.visibility = View.GONE
                auctionRow.visibility = View.GONE

                pmnLoadLabel.setTextColor(inactiveTextColor)
                pmnLoadStatusIcon.visibility = View.GONE
                pmnLoadRow.visibility = View.GONE

                // All three rows are cleared first so a repeat request starts clean; only the
                // waterfall row is then shown as requesting.
                waterfallRow.visibility = View.VISIBLE
                waterfallLabel.setTextColor(activeTextColor)
                waterfallStatusIcon.apply {
                    visibility = View.VISIBLE
                    setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
                }
            }
        }

        return true
    }

    /**
     * Marks the waterfall result and then opens the auction row in its requesting state, so the
     * auction row shows only after the waterfall has finished.
     */
    private fun onWaterfallFinish(msg: Message): Boolean {
        val placementId = msg.arg1
        val auctionResult = msg.obj as AuctionResult2
        if (testSuitePlacement.id == placementId) {
            placementRequestStatus.waterfallStatusIcon.apply {
                visibility = View.VISIBLE
                when (auctionResult) {
                    AuctionResult2.FILLED ->
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_fill))
                    AuctionResult2.NO_FILL ->
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_no_fill))
                    AuctionResult2.TIMEOUT ->
                        setImageDrawable(resources.getDrawable(R.drawable.fb_instance_timeout))
                }
            }

            placementRequestStatus.auctionStatusIcon.apply {
                visibility = View.VISIBLE
                setImageDrawable(resources.getDrawable(R.drawable.fb_instance_requesting))
            }
            placementRequestStatus.auctionRow.visibility = View.VISIBLE
            placementRequestStatus.auctionLabel.setTextColor(placementRequestStatus.activeTextColor)
        }
        return true
    }

    /**
     * Each waterfall line item updates its instance's status and, unless it was skipped, scrolls
     * the list to it.
     */
    private fun onWaterfallLineItem(msg: Message): Boolean {
        val waterfallLineItemInfo = msg.obj as WaterfallNetworkInfo
        val instanceId = waterfallLineItemInfo.instanceId
        val networkName = waterfallLineItemInfo.networkName
        val fetchStatus = waterfallLineItemInfo.fetchStatus

        val newInstanceStatus = when (fetchStatus) {
            FetchStatus.REQUESTING -> {
                InstanceStatus.REQUESTING
            }
            FetchStatus.FILL -> {
                InstanceStatus.FILL
            }
            FetchStatus.NO_FILL -> {
                InstanceStatus.NO_FILL
            }
            FetchStatus.TIMEOUT -> {
                InstanceStatus.TIMEOUT
            }
            FetchStatus.SKIPPED -> {
                InstanceStatus.SKIPPED
            }
            FetchStatus.CAPPED -> {
                InstanceStatus.CAPPED
            }
            FetchStatus.ADAPTER_ERROR -> {
                InstanceStatus.ADAPTER_ERROR
            }
            FetchStatus.UNSUPPORTED_AD_TYPE -> {
                InstanceStatus.UNSUPPORTED_AD_TYPE
            }
        }

        // Waterfall prices are not updated, so each entry keeps the price it was loaded with.
        waterfallInstances = updateInstanceStatus(waterfallInstances, networkName, instanceId, newInstanceStatus, null)
        waterfallInstancesListAdapter.items = waterfallInstances
        waterfallInstancesListAdapter.notifyDataSetChanged()
        // Skipped instances need no attention, so the list stays where it is instead of jumping
        // past them.
        if (fetchStatus != FetchStatus.SKIPPED) {
            scrollToInstance(instanceId)
        }

        return true
    }

    /**
     * Despite the name, this shows the no-fill view after the delay; it also hides the summary.
     */
    open fun hideAuctionSummaryDelayed() = runDelayed { showAuctionNoFill() }

    private fun showAuctionNoFill() {
        auctionSummary.summaryContainer.visibility = View.GONE
        auctionNoFillContainer.visibility = View.VISIBLE
    }

    /**
     * Binding is delayed by the same 500 ms as the no-fill path, so calls run in order.
     */
    open fun showImpression(impressionData: ImpressionData) = runDelayed { bindImpression(impressionData) }

    private fun bindImpression(impressionData: ImpressionData) = auctionSummary.run {
        summaryContainer.visibility = View.VISIBLE

        val networkInstanceId = impressionData.networkInstanceId
        val demandSource = impressionData.demandSource
        val netPayout = impressionData.netPayout
        val advertiserDomain = impressionData.advertiserDomain

        // Mock sources keep the text after the first space, e.g. "mock Foo" gives "Foo", or the
        // whole string if there is no space; other sources take the canonical name of the first
        // Network whose marketing name starts demandSource; a null source gives null.
        val canonicalName =
            if (demandSource?.startsWith("mock") == true) {
                demandSource.substringAfter(" ", demandSource)
            } else {
                Network.values().firstOrNull {
                    demandSource?.startsWith(it.marketingName) == true
                }?.canonicalName
            }

        // Finds the registry adapter with that canonical name; with no name or no match it falls
        // back to the marketplace adapter, whose icon is then shown.
        val winnerNetworkAdapter: NetworkAdapter = canonicalName?.let { name ->
            AdapterRegistry.getInstance().placements.firstOrNull { adapter ->
                adapter.canonicalName == name
            }
        }
            ?: Network.FYBERMARKETPLACE.canonicalName?.let { name ->
                AdapterRegistry.getInstance().placements.firstOrNull { adapter ->
                    adapter.canonicalName == name
                }
            } as MarketplaceAdapter

        val iconResource = winnerNetworkAdapter.iconResource

        winnerIcon.setImageResource(iconResource)
        winnerName.text = rootView.context.getString(R.string.winner_ad, demandSource)
        // Marketplace-rendered impressions show "<marketplace name> (<demandSource>)" over the
        // plain text set above and hide the instance id row.
        if (impressionData.renderingSdk.contains(Network.FYBERMARKETPLACE.marketingName)) {
            winnerName.text = rootView.context.getString(
                R.string.winner_ad,
                "${Network.FYBERMARKETPLACE.marketingName} ($demandSource)"
            )
            networkInstance.visibility = View.GONE
        } else {
            networkInstance.visibility = View.VISIBLE
            networkInstance.text =
                rootView.context.getString(R.string.instance_id, networkInstanceId)
        }
        // netPayout is shown through toString with no formatting of its own.
        winningPrice.text = rootView.context.getString(R.string.net_payout, netPayout.toString())
        auctionNoFillContainer.visibility = View.GONE
    }

    /**
     * Subclasses that run auctions return true.
     */
    open fun isAuctionSupported(): Boolean {
        return false
    }

    fun navigateBack() {
        activity.fragmentManager.popBackStack()
    }

    /**
     * List positions follow the section order built in onViewCreated, where each section header
     * takes one row; the id is matched alone, without the network name.
     */
    fun scrollToInstance(instanceId: String?) {
        val someInstancesWithErrors = nonTraditionalInstances.isNotEmpty()
        // Non-traditional header row, counted only when that section exists.
        val positionShift = if (someInstancesWithErrors) 1 else 0
        // Example: second non-traditional instance, index 1, gives position 2, one row after its
        // header at 0.
        val nonTraditionalPosition = if (someInstancesWithErrors) {
            testSuiteAdUnit.nonTraditionalInstances
                .find {
                    it.id == instanceId
                }?.let {
                    testSuiteAdUnit.nonTraditionalInstances.indexOf(it) + 1
                }
        } else {
            null
        }
        // Example with shift 0 and 3 waterfall instances: waterfall index 2 gives 2+1=3; bidding
        // index 0 gives 0+2+3=5, the extra row being the bidding header. Unknown ids give -1.
        val position = nonTraditionalPosition ?: testSuiteAdUnit.waterfallInstances
            .find {
                it.id == instanceId
            }?.let {
                testSuiteAdUnit.waterfallInstances.indexOf(it) + 1 + positionShift
            } ?: testSuiteAdUnit.programmaticInstances
            .find {
                it.id == instanceId
            }?.let {
                testSuiteAdUnit.programmaticInstances.indexOf(it) + 2 + testSuiteAdUnit.waterfallInstances.size + positionShift
            } ?: -1

        instancesListView.smoothScrollToPosition(position)
    }

    /**
     * Same action as navigateBack, wired to the back button.
     */
    private fun onBackClicked(view : View) {
        activity.fragmentManager.popBackStack()
    }

    /**
     * Closes the whole test-suite activity, not just this screen.
     */
    private fun onCloseClicked(view: View) {
        activity.finish()
    }

    /**
     * Runs from onDestroyView, once per view.
     */
    abstract fun onTeardown()

    abstract fun onInitialize()

    private fun setupClickListeners(view: View) {
        view.findViewById<View>(R.id.back).setOnClickListener { onBackClicked(it) }
        view.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener { onCloseClicked(it) }
    }

    /**
     * True only if the registry still has a placement named by the PLACEMENT_NAME argument;
     * onResume uses it to leave the screen.
     */
    fun isPlacementAvailable() = adapterRegistry.findPlacement(arguments.getString("PLACEMENT_NAME")) != null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: the headers below and refreshAdapters read the placement, ad unit and
        // lists it sets.
        loadPlacementData()
        setupClickListeners(view)

        val placementHeader = view.findViewById<TextView>(R.id.placements_header)
        placementHeader.text = testSuitePlacement.adType.toString().uppercase(Locale.getDefault())

        val placementSubHeader = view.findViewById<TextView>(R.id.placements_header_2)
        placementSubHeader.text = testSuitePlacement.name

        val placementSubHeader2 = view.findViewById<TextView>(R.id.placements_header_3)
        placementSubHeader2.text = getString(
            R.string.fb_ts_network_placement_details_header_placement_id,
            testSuitePlacement.idString,
        )

        // The ad-unit sub-header is shown only when an ad unit was requested; otherwise it keeps
        // its layout state.
        if (arguments.getString("AD_UNIT_ID") != null) {
            val adUnitSubHeader = view.findViewById<TextView>(R.id.placements_sub_header_2)

            adUnitSubHeader.run {
                text = testSuiteAdUnit.name
                visibility = View.VISIBLE
            }
        }

        auctionNoFillContainer = view.findViewById(R.id.auction_summary_no_fill_container)
        auctionSummary = AuctionSummaryViews(view)
        placementRequestStatus = PlacementRequestStatusViews(view)

        instancesListView = view
            .findViewById(R.id.instances_within_placement_info_list)

        val inflater = LayoutInflater.from(view.context)!!
        waterfallInstancesListAdapter = TestSuiteInstanceAdapter(inflater)
        programmaticInstancesAdapter = TestSuiteInstanceAdapter(inflater)
        nonTraditionalInstancesListAdapter = TestSuiteInstanceAdapter(inflater)

        // Fills the new adapters so the emptiness checks below see real items.
        refreshAdapters()

        // Sections are chosen once, here; a list that later becomes empty or non-empty does not
        // add or remove a section until the view is rebuilt.
        val sections = ArrayList<InstanceListSection>()
        if (nonTraditionalInstancesListAdapter.items.isNotEmpty()) {
            sections.add(createSectionHeader(
                activity.getString(R.string.fb_ts_non_traditional_instances_header),
                nonTraditionalInstancesListAdapter
            ))
        }
        if (waterfallInstancesListAdapter.items.isNotEmpty()) {
            sections.add(createSectionHeader(
                    activity.getString(R.string.fb_ts_waterfall_instances_header),
                    waterfallInstancesListAdapter
            ))
        }
        if (programmaticInstancesAdapter.items.isNotEmpty()) {
            sections.add(createSectionHeader(
                    activity.getString(R.string.fb_ts_waterfall_bidding_instances_header),
                    programmaticInstancesAdapter
            ))
        }
        if (sections.isEmpty()) {
            // show empty waterfall
            sections.add(createSectionHeader(
                activity.getString(R.string.fb_ts_waterfall_instances_empty_header),
                null
            ))
        }
        // Order is non-traditional, waterfall, bidding, which the offsets in scrollToInstance rely
        // on.
        val sectionAdapter = SectionedListAdapter().apply {
            setSections(sections)
        }
        instancesListView.adapter = sectionAdapter

        val placementId = testSuitePlacement.id
        val adType = testSuitePlacement.adType
        // Cast assumes the SDK's analytics is this implementation; otherwise it throws
        // ClassCastException.
        val analyticsReporter = SdkHolder.analytics as AnalyticsReporterImpl
        val placementShownEvent =
            analyticsReporter.eventFactory.createEvent(EventType.TEST_SUITE_PLACEMENT_SCREEN_SHOWN)
        val adTypeId = adTypeToId(adType)
        // Only the ad type and placement id are filled in, and the placement is marked disabled.
        val placementData = PlacementData(null, null, adTypeId, placementId, null, null)
        placementData.enabled = false
        placementShownEvent.placementData = placementData
        analyticsReporter.eventSender.send(placementShownEvent, false)

        // Paired with onTeardown in onDestroyView, so a view recreated from the back stack gets
        // its listeners again.
        onInitialize()
    }

    /**
     * Builds a non-selectable header row for one section; a null adapter yields a header with no
     * items, used for the empty case.
     */
    fun createSectionHeader(data: String, adapter: TestSuiteInstanceAdapter?) =
            InstanceListSection(
                ArrayList(setOf(
                        instancesListView.FixedViewInfo().also {
                            it.data = data
                            it.isSelectable = false
                            // Inflated against the list view for layout parameters but not
                            // attached, since the section adapter places it.
                            it.view = LayoutInflater.from(activity)!!.inflate(
                                    R.layout.fb_row_section_header,
                                    instancesListView,
                                    false).apply { (this as TextView).text = data }
                        }
                )),
                adapter
        )

    /**
     * Called on view creation and on every refresh, so any status changes held in the working
     * lists are replaced by the registry's current ones.
     */
    fun loadPlacementData() {
        testSuitePlacement = adapterRegistry.findPlacement(arguments.getString("PLACEMENT_NAME")) ?: dummyPlacement
        // Falls back to the first ad unit when the id is missing or unmatched; a placement with no
        // ad units would make first() throw NoSuchElementException.
        testSuiteAdUnit = testSuitePlacement.adUnits.firstOrNull {
            it.adUnitId == arguments.getString("AD_UNIT_ID")
        } ?: testSuitePlacement.adUnits.first()
        waterfallInstances = testSuiteAdUnit.waterfallInstances
        programmaticInstances = testSuiteAdUnit.programmaticInstances
        nonTraditionalInstances = testSuiteAdUnit.nonTraditionalInstances
    }

    /**
     * Hides the auction summary and the request status, then reloads the instance states.
     */
    open fun resetPlacementState() {
        auctionSummary.summaryContainer.visibility = View.GONE
        auctionNoFillContainer.visibility = View.GONE
        // The whole status block is hidden here; onPlacementRequesting shows rows inside it but
        // does not change this container.
        placementRequestStatus.container.visibility = View.GONE
        placementRequestStatus.apply {
            waterfallLabel.setTextColor(inactiveTextColor)
            waterfallStatusIcon.visibility = View.GONE
            waterfallRow.visibility = View.GONE

            auctionLabel.setTextColor(inactiveTextColor)
            auctionStatusIcon.visibility = View.GONE
            auctionRow.visibility = View.GONE

            pmnLoadLabel.setTextColor(inactiveTextColor)
            pmnLoadStatusIcon.visibility = View.GONE
            pmnLoadRow.visibility = View.GONE
        }
        refreshData()
    }

    /**
     * Method refreshes UI according to new instance states.
     */
    open fun refreshData() {
        // Reloads from the registry before rebinding, so it also picks up a placement that changed
        // since the view was built.
        loadPlacementData()
        refreshAdapters()
    }

    /**
     * Requires onViewCreated to have set the lateinit adapters; otherwise it throws
     * UninitializedPropertyAccessException.
     */
    fun refreshAdapters() {
        waterfallInstancesListAdapter.items = waterfallInstances
        waterfallInstancesListAdapter.notifyDataSetChanged()

        programmaticInstancesAdapter.items = programmaticInstances
        programmaticInstancesAdapter.notifyDataSetChanged()

        nonTraditionalInstancesListAdapter.items = nonTraditionalInstances
        nonTraditionalInstancesListAdapter.notifyDataSetChanged()
    }

    /**
     * Final so subclasses can't skip registration; receivers last from creation to destruction,
     * longer than the view.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each id is paired with the same callback in onDestroy, so that one receiver is
        // unregistered there.
        EventBus.registerReceiver(16, waterfallLineItemCallback)
        EventBus.registerReceiver(36, nonTraditionalLineItemCallback)
        EventBus.registerReceiver(17, waterfallFinishCallback)
        EventBus.registerReceiver(18, auctionFinishCallback)
        EventBus.registerReceiver(6, closeCallback)
        EventBus.registerReceiver(19, pmnLoadStatusCallback)
        EventBus.registerReceiver(20, requestingCallback)
    }

    /**
     * Pairs with onInitialize at the end of onViewCreated, so subclass listeners follow the view's
     * lifetime.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onTeardown()
    }

    /**
     * Removes each receiver registered in onCreate so the bus no longer calls into this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregisterReceiver(16, waterfallLineItemCallback)
        EventBus.unregisterReceiver(36, nonTraditionalLineItemCallback)
        EventBus.unregisterReceiver(17, waterfallFinishCallback)
        EventBus.unregisterReceiver(18, auctionFinishCallback)
        EventBus.unregisterReceiver(6, closeCallback)
        EventBus.unregisterReceiver(19, pmnLoadStatusCallback)
        EventBus.unregisterReceiver(20, requestingCallback)
    }

    /**
     * If the placement disappeared while the screen was away, it leaves instead of showing stale
     * or dummy data.
     */
    final override fun onResume() {
        super.onResume()

        if (!isPlacementAvailable()) {
            activity.fragmentManager.popBackStack()
        }
    }
}
