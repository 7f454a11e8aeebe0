/*
 * Takes a clock helper, a listener reference, an analytics reporter, a context reference and
 * odtHandler, but keeps only activityProvider as a property.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.ContextReference
import com.fyber.fairbid.internal.Utils
import java.util.concurrent.atomic.AtomicReference

class OfferWallComponents(
    clockHelper: Utils.ClockHelper,
    offerWallListener: AtomicReference<*>,

    offerWallAnalyticsReporter: AnalyticsReporter,
    val activityProvider: ContextReference,
    odtHandler: OdtRequestSender
)
