/*
 * Opens the test suite activity and decides whether to show a popup that points the user to it
 * when mediation issues are found. openTestSuite checks that the activity is declared in the app
 * and that the SDK is started before launching it with an opening-method extra. showMediationPopup
 * reads the current mediation analysis, builds a message from the failing-network count and an
 * empty FairBid.f() value, and shows a three-button dialog on the UI thread. Its positive button
 * calls back into openTestSuite, its neutral button calls dismissForever on TestSuiteStore, and a
 * stored was_displayed flag in that store's preferences stops the popup.
 */
package com.fyber.fairbid

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import com.fyber.FairBid
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.sdk.R
import com.fyber.fairbid.sdk.testsuite.views.TestSuiteActivity
import kotlin.properties.Delegates

internal class TestSuiteLauncher(
    private val appInfo: AppVersionInfo,
) {
    /** Called with the new value whenever [testSuiteOpenedState] is set */
    var onTestSuiteOpenedStateChanged: ((Boolean) -> Unit)? = null

    /** Holds the state of whether the Test Suite is opened (true) or closed (false) */
    var testSuiteOpenedState: Boolean by Delegates.observable(false) { _, _, newValue ->
        onTestSuiteOpenedStateChanged?.invoke(newValue)
    }
    
    /**
     * Opens the TestSuite Activity
     */
    fun openTestSuite(activity: Activity, launchedBy: OpeningMethod) {
        // A missing manifest entry only logs an error and returns; the user sees nothing.
        if (!Utils.activityExistsInPackage(activity, TestSuiteActivity::class.java)) {
            Logger.error("You need to add the test activity manifest to your AndroidManifest.xml: <activity android:name=\"com.fairBid.sdk.ads.MediationTestActivity\" />")
            return
        }
        
        // When FairBid.g() is false the launch is refused with a warning and a long toast posted
        // to the UI thread.
        if (!FairBid.g()) {
            Logger.warn("You need to start the SDK before presenting the Test Suite")
            activity.runOnUiThread { showSdkNotStartedToast(activity) }
        } else {
            activity.startActivity(
                Intent(
                    activity,
                    TestSuiteActivity::class.java,
                ).apply {
                    // The launcher's value goes in the opening_method extra, for example POPUP
                    // when started from the popup's positive button.
                    putExtra("opening_method", launchedBy.value)
                },
            )
        }
    }

    /**
     * Triggers the popup that is shown when there are mediation issues.
     * (If this was dismissed before, the popup won't be shown)
     */
    fun showMediationPopup(activity: Activity, mediationConfig: MediationConfig) {
        val mediationAnalysis = SdkHolder.current().mediationAnalysis
        if (mediationAnalysis == null) {
            Logger.warn("TestSuiteUtils - unable to show the popup dialog: mediation analysis is null")
            return
        }
        val errorCount = mediationAnalysis.countFailingNetworks()

        // True when FairBid.f() is null or empty; this alone is enough to show the popup even with
        // zero failing networks.
        val sdkMissingLog = FairBid.f().isNullOrEmpty()

        val context = activity.applicationContext
        val persistence = TestSuiteStore(context, appInfo)
        val popupClickListener = DialogInterface.OnClickListener { dialogInterface, which ->
            when (which) {
                DialogInterface.BUTTON_NEUTRAL -> persistence.dismissForever()
                DialogInterface.BUTTON_POSITIVE -> openTestSuite(activity, OpeningMethod.POPUP)
            }

            // Every button, the negative one included, ends by dismissing the dialog.
            dialogInterface.dismiss()
        }

        // All four must hold: the popup is enabled in config, there is at least one issue, no
        // was_displayed flag is stored, and the activity is valid.
        if (mediationConfig.isTestSuitePopupEnabled &&
            (errorCount > 0 || sdkMissingLog) &&
            !persistence.wasPopupDisplayedOnce() &&
            activity.isActivityValid()
        ) {
            // Example: sdkMissingLog true and 2 of 5 relevant networks failing gives the
            // plugin-issues text, a blank line, then the summary formatted with 2 and 5.
            var messageParam = ""
            if (sdkMissingLog) {
                messageParam += "${activity.getString(R.string.fb_ts_plugin_issues_found)}\n\n"
            }

            if (errorCount > 0) {
                val networkCount = mediationAnalysis.relevantNetworks.size
                messageParam += activity.getString(
                    R.string.fb_ts_popup_summary_mediation_issues_found,
                    errorCount,
                    networkCount,
                )
            }

            val dialogBuilder = AlertDialog.Builder(activity)
                .setTitle(R.string.fb_ts_popup_title)
                .setMessage(messageParam)
                .setPositiveButton(
                    R.string.fb_ts_popup_button_test_suite,
                    popupClickListener,
                )
                .setNeutralButton(
                    R.string.fb_ts_popup_button_dismiss_forever,
                    popupClickListener,
                )
                .setNegativeButton(
                    R.string.fb_ts_popup_button_dismiss,
                    popupClickListener,
                )

            activity.runOnUiThread { dialogBuilder.show() }
        }
    }

    private fun TestSuiteStore.wasPopupDisplayedOnce(): Boolean {
        return preferences.getBoolean(
            "was_displayed",
            false
        )
    }
    
    private fun showSdkNotStartedToast(activity: Activity) {
        Toast.makeText(
            activity,
            "You need to start the SDK before presenting the Test Suite",
            Toast.LENGTH_LONG,
        ).show()
    }
}
