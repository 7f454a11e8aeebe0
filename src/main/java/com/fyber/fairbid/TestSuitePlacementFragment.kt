/*
 * Shows a test-suite screen listing the ad units of one placement, found in repository by the
 * "PLACEMENT_NAME" argument. onViewCreated resolves the placement, binds the close and back
 * buttons, sets the header texts, hides the search field and fills the list adapter. Tapping an ad
 * unit pushes a TestSuiteAdUnitFragment for it onto the back stack. A Handler callback is
 * registered on EventBus id 6 in onCreate and removed in onDestroyView, and handleMessage consumes
 * messages without acting on them. onResume pops this screen once the placement can no longer be
 * found.
 */
package com.fyber.fairbid

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.bus.EventBus

class TestSuitePlacementFragment: Fragment() {

    companion object {
        /**
         * Placeholder with id -1, UNKNOWN type and one dummy ad unit, so the list still renders
         * when the lookup fails.
         */
        val dummyPlacement = AdUnitMatchRecord(
            "Dummy placement", -1, Constants.AdType.UNKNOWN, listOf(
                AdUnitInfo(-1, "Dummy AdUnit", emptyList(), emptyList(), emptyList())
            ), false
        )
    }

    private lateinit var testSuitePlacement: AdUnitMatchRecord
    private lateinit var testSuiteAdUnits: List<AdUnitInfo>
    private lateinit var adUnitsListAdapter: TestSuiteAdUnitListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.fb_fragment_placements_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Expects the fragment arguments to carry "PLACEMENT_NAME"; an unknown name falls back to
        // dummyPlacement.
        testSuitePlacement = repository.findPlacement(arguments.getString("PLACEMENT_NAME"))
            ?: dummyPlacement
        testSuiteAdUnits = testSuitePlacement.adUnits

        bindButtonListeners(view)

        view.findViewById<TextView>(R.id.placements_header).setText(R.string.fb_ts_variants)
        view.findViewById<TextView>(R.id.placements_header_2).setText(R.string.fb_ts_variants_header_2)
        view.findViewById<TextView>(R.id.placements_header_3).setText(R.string.fb_ts_variants_header_3)
        view.findViewById<View>(R.id.placement_name_search).visibility = View.GONE

        // Must run before the adapter is filled below, because it initializes the lateinit
        // adUnitsListAdapter; reversing the order throws UninitializedPropertyAccessException.
        setupAdUnitsList(view)

        adUnitsListAdapter.adUnits = testSuiteAdUnits
        adUnitsListAdapter.notifyDataSetChanged()
    }

    /**
     * Property initializers run at construction, before any lifecycle callback, so repository is
     * already set when onViewCreated uses it.
     */
    private val repository = AdapterRegistry.getInstance()
    private val callback = Handler.Callback(::handleMessage)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The receiver stays registered from creation until the view is destroyed, matching the
        // unregister call in onDestroyView.
        EventBus.registerReceiver(6, callback)
    }

    override fun onResume() {
        super.onResume()
        // The lookup repeats on every resume, so a placement removed while another screen was on
        // top closes this one.
        if(repository.findPlacement(arguments.getString("PLACEMENT_NAME")) == null) {
            // If we are left without a placement just leave.
            activity.fragmentManager.popBackStack()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.unregisterReceiver(6, callback)
    }

    private fun handleMessage(message: Message): Boolean {
        // The message is consumed without further handling.
        return true
    }

    private fun setupAdUnitsList(view: View) {
        val inflater = LayoutInflater.from(view.context)

        adUnitsListAdapter = TestSuiteAdUnitListAdapter(inflater, testSuitePlacement.adType)

        view.findViewById<ListView>(R.id.placements_list).apply {
            adapter = adUnitsListAdapter

            onItemClickListener = AdapterView.OnItemClickListener(this@TestSuitePlacementFragment::onAdUnitItemClicked)
        }
    }

    private fun bindButtonListeners(view: View) {
        view.findViewById<View>(R.id.TestSuite_CloseImageButton).setOnClickListener(this::onCloseClicked)

        view.findViewById<View>(R.id.back).setOnClickListener(this::onBackClicked)
    }

    private fun onCloseClicked(closeButton: View) {
        activity.finish()
    }

    private fun onBackClicked(backButton: View) {
        fragmentManager.popBackStack()
    }

    private fun onAdUnitItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // The cast relies on the list adapter returning AdUnitInfo items.
        val adUnit = parent.getItemAtPosition(position) as AdUnitInfo

        val fragment = TestSuiteAdUnitFragment.newInstance(
            testSuitePlacement,
            adUnit
        )

        // addToBackStack makes the back action return to this ad unit list.
        fragmentManager
            .beginTransaction()
            .replace(R.id.fragment_frame, fragment)
            .addToBackStack(null)
            .commit()
    }
}
