/*
 * Maps IronSource error codes to RequestFailure: 501, 502, 505, 526 and 527 are configuration
 * errors, 520 is network, 508 is bad credentials and 509 is no fill; 510 and any other code are
 * unknown.
 */
package com.fyber.fairbid

import com.fyber.fairbid.ads.RequestFailure
import com.ironsource.mediationsdk.logger.IronSourceError

fun IronSourceError.toRequestFailure(): RequestFailure =
    when (this.errorCode) {
        501 -> RequestFailure.CONFIGURATION_ERROR
        502 -> RequestFailure.CONFIGURATION_ERROR
        505 -> RequestFailure.CONFIGURATION_ERROR
        520 -> RequestFailure.NETWORK_ERROR
        526 -> RequestFailure.CONFIGURATION_ERROR
        527 -> RequestFailure.CONFIGURATION_ERROR
        508 -> RequestFailure.BAD_CREDENTIALS
        509 -> RequestFailure.NO_FILL
        510 -> RequestFailure.UNKNOWN
        else -> RequestFailure.UNKNOWN
    }
