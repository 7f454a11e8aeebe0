/*
 * Adds nothing of its own and passes the ad type and impression depth straight to AdEvent.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Constants

public class AdTypeConfig(adType: Constants.AdType, impressionDepth: Int) :
    AdEvent(adType, impressionDepth) {
}
