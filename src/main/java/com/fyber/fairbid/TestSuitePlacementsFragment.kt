/*
 * Shows the test suite's searchable list of placements and opens a detail screen for the one that
 * is tapped. Setup wires the close and back buttons and builds a name-sorted list in
 * PlacementListAdapter, wrapped with one fixed footer. It hooks the search box to a watcher that
 * gets a view model holding a background-thread handler, a main-thread handler and the sorted
 * list. A tap replaces the fragment frame with a detail fragment and adds it to the back stack.
 * Building the list also dispatches a screen-shown analytics event.
 */
package com.fyber.fairbid

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.sdk.R

class TestSuitePlacementsFragment : Fragment(), ListFilterCallback {

    /**
     * Assigned in setupPlacementsList during onViewCreated; reading it earlier throws.
     */
    lateinit var adapter: PlacementListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        R.layout.fb_fragment_placements_list,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners(view)
        view.findViewById<TextView>(R.id.placements_header_3).setText(R.string.fb_ts_placements_header_3)
        setupPlacementsList(view)

        TestSuiteViewHelper.setupView(view, false)
    }

    private fun bindClickListeners(view: View) {
        val closeButton = view.findViewById<View>(R.id.TestSuite_CloseImageButton)
        // Close finishes the whole hosting activity, while back only pops one fragment off the
        // stack.
        closeButton.setOnClickListener { activity.finish() }

        view.findViewById<View>(R.id.back).setOnClickListener { fragmentManager.popBackStack() }
    }

    private fun setupPlacementsList(view: View) {

        val context = view.context
        val viewInflater = LayoutInflater.from(context)

        val listView: ListView = view.findViewById<View>(R.id.placements_list) as ListView

        // sortedWith returns a new list, so the repository's own order is left unchanged.
        val placementList = PlacementsRepository.getInstance().placementList.sortedWith(CaseInsensitiveNameComparator())
        val searchInput: EditText = view.findViewById<View>(R.id.placement_name_search) as EditText

        // View model to hold our data source and handler threads
        val viewModel = ViewModelHolder(
            Handler(HandlerThread("backgroundHandlerThread").apply { start() }.looper),
            Handler(Looper.getMainLooper()),
            placementList
        )

        // Callback invoked once the filtering of the list data is done
        val listDataFilteredCallback = ListFilteredFunctionAdapter(this)

        //Listener for user changes
        val searchTextWatcher = SearchTextWatcher(
            searchInput,
            viewModel,
            listDataFilteredCallback
        )
        // Each text change goes to the watcher, which was given the view model and a callback
        // adapter that points back at this fragment.
        searchInput.addTextChangedListener(searchTextWatcher)

        // Inflated with the list as parent for layout params but not attached, because the
        // wrapping adapter adds it as a footer.
        val footerView = viewInflater.inflate(R.layout.fb_row_section_footer, listView, false) as TextView
        footerView.setText(R.string.fb_ts_placement_list_footer)

        // Marking the footer unselectable keeps taps on it from reaching the item click listener.
        val footerInfo = listView.FixedViewInfo().let {
            it.view = footerView
            it.isSelectable = false
            it
        }

        adapter = PlacementListAdapter(viewInflater, placementList)
        // There are no headers, so positions 0 to n-1 map straight to the wrapped adapter's items
        // and position n is the footer.
        listView.adapter = HeaderViewListAdapter(
            /* headers = */
            arrayListOf(),
            /* footers = */
            ArrayList(setOf(footerInfo)),
            adapter
        )

        // Handles taps through the wrapping adapter, so a clicked position resolves to the same
        // placement the row displays.
        listView.onItemClickListener = AdapterView.OnItemClickListener { l, v, position, id ->
            onPlacementClicked(this, l, v, position, id) }

        val analytics = SdkHolder.testSuiteComponent() as MediationEventReporter
        val event = analytics.eventFactory.createEvent(AnalyticsEventType.TEST_SUITE_PLACEMENTS_SCREEN_SHOWN)
        EventDispatchHelper.dispatch(analytics.blockingEventSender, event, "event", event, false)
    }

    companion object {

        private fun onPlacementClicked(`object`: TestSuitePlacementsFragment, adapterView: AdapterView<*>, v: View?, position: Int, id: Long) {

            val placement = adapterView.getItemAtPosition(position) as TestSuitePlacement

            // A placement with exactly one ad unit goes straight to that unit's detail fragment;
            // with zero or several, for example three, it opens TestSuitePlacementFragment with
            // the placement name as an argument.
            val placementDetailFragment = if (placement.adUnits.size == 1) {
                PlacementAdapterFactory.getPlacementAdapter(placement, null)
            } else {
                val result = TestSuitePlacementFragment()
                val arguments = Bundle().apply {
                    putString("PLACEMENT_NAME", placement.name)
                }
                result.arguments = arguments
                result
            }

            // Adding to the back stack lets the back button return to this list.
            `object`.fragmentManager.beginTransaction()
                .replace(R.id.fragment_frame, placementDetailFragment,
                        "PlacementDetailsFragment")
                .addToBackStack(null)
                .commit()
        }
    }
}
