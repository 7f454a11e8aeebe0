/*
 * Main test-suite screen: it shows the SDK version and app id, and on tap opens the networks or
 * placements screen or closes the activity. Views are looked up in onViewCreated and only used
 * from onActivityCreated, which the platform calls afterwards, so the lateinit fields are set
 * before they are read.
 */
package com.fyber.fairbid

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fyber.fairbid.sdk.R

class TestSuiteMainFragment : Fragment() {

    lateinit var rootView : View
    lateinit var sdkVersionTextView: TextView
    lateinit var appIdTextView: TextView
    lateinit var networksLayout: View
    lateinit var placementsLayout: View
    lateinit var closeImage: View

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fb_fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        sdkVersionTextView = view.findViewById(R.id.sdk_version)
        appIdTextView = view.findViewById(R.id.app_id)
        networksLayout = view.findViewById(R.id.TestSuite_StatusFrame)
        placementsLayout = view.findViewById(R.id.TestSuite_Placements)
        closeImage = view.findViewById(R.id.TestSuite_Close)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Version display
        sdkVersionTextView.text = sdkVersionTextView.context.getString(R.string.fb_ts_sdk_version, "3.62.0")

        // AppId display
        val appId = arguments.getString("FB_APPID") ?: "Unknown"
        // The app id comes from the FB_APPID argument, and "Unknown" is shown when that argument
        // is missing.
        appIdTextView.text = appIdTextView.context.getString(R.string.fb_ts_main_screen_app_id_text, appId)

        networksLayout.setOnClickListener {
            openNetworksScreen(it)
        }
        placementsLayout.setOnClickListener {
            openPlacementsScreen(it)
        }
        closeImage.setOnClickListener {
            closeScreen(it)
        }
        updateMediationStatusView(rootView, true)
        setupPlacementsView(rootView, true)
    }

    private fun openNetworksScreen(view: View) {
        // Replacing the content of fragment_frame and adding the change to the back stack lets the
        // back button return to this screen. The placements screen is opened the same way.
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_frame, NetworkStatusConstants())
            .addToBackStack(null)
            .commit()
    }

    private fun openPlacementsScreen(view: View) {
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_frame, TestSuitePlacementsFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun closeScreen(view: View) {
        // Closing finishes the hosting activity instead of popping a fragment.
        activity.finish()
    }
}
