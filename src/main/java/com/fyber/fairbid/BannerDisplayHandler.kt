/*
 * Routes a banner show request. Requests made from an ad object go back to the fetcher. Others are
 * shown on the current foreground activity through the banner controller. When no activity is in
 * the foreground, the request is handed to a MediationActivityListener added to the activity
 * listeners.
 */
package com.fyber.fairbid

import android.app.Activity
import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.request.MediationRequest

class BannerDisplayHandler(
    private val fetcher: MediationFetchAdapter,
    private val activityProvider: ContextReference,
    private val controller: AdShower,
    private val displayManager: Lazy<DisplayCallbacks>
) : AutoRequestHandler {

    override fun show(mediationRequest: MediationRequest) {
        if (mediationRequest.isRequestFromAdObject) {
            fetcher.invoke(mediationRequest)
        } else {
            val foregroundActivity: Activity? = activityProvider.foregroundActivity

            // The controller is cast to BannerController, so a different AdShower would throw
            // ClassCastException. The lazy displayManager is resolved only at this point.
            if (foregroundActivity != null) {
                (controller as BannerController).showBanner(
                    foregroundActivity,
                    mediationRequest,
                    displayManager.value
                )
            } else {
                Logger.warn("The foreground activity was null. Waiting for a new resumed activity to show the banner.")

                activityProvider.activityListeners.add(
                    MediationActivityListener(this, mediationRequest)
                )
            }
        }
    }
}
