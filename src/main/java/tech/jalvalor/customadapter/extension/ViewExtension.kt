package tech.jalvalor.customadapter.extension

import android.view.View
import android.view.ViewGroup

import tech.jalvalor.core_sdk.ads.CrackleAdView
import tech.jalvalor.core_sdk.ads.CrackleMediationAdView
import tech.jalvalor.core_sdk.core.CrackleAdController
import tech.jalvalor.customadapter.R

private const val MAX_TRAVERSAL_DEPTH = 5

/**
 * Destroys the first Crackle ad found on this view or its descendants, down to [depth] levels.
 * Returns whether an ad was destroyed.
 */
fun View.destroyAdInTree(depth: Int = MAX_TRAVERSAL_DEPTH): Boolean {
    // Depth drops by one per level. With the default of 5, this view and five levels of
    // descendants are checked.
    if (depth < 0) return false

    try {
        // Check if this view has the Crackle ad container tag
        val crackleMediationAdView = getTag(R.id.adContainerId);
        // The tag is checked first. A tagged view's mediation ad is destroyed without looking at
        // its children.
        if (crackleMediationAdView is CrackleMediationAdView)
        {
            crackleMediationAdView.destroy()
            return true
        }

        this.takeIf { it is CrackleAdView }?.apply {
            (this as CrackleAdView).destroy()
            return true
        }

        // If this is a ViewGroup, check its children
        this.takeIf { it is ViewGroup }?.apply {
            val childCount = (this as ViewGroup).childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // The search stops at the first destroyed ad, so later siblings are not visited.
                if (child.destroyAdInTree(depth - 1)) {
                    return true
                }
            }
        }
    } catch (t: Throwable) {
        // An exception ends the search, and the function returns false.
        CrackleAdController.reportSspException(
            t.stackTraceToString().lines().asSequence().chunked(10).joinToString(separator = "\n"),
            "adapter=s3&av=1.1.6.0"
        )
    }

    return false
}
