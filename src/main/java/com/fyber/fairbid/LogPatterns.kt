/*
 * Compiled regexes that capture the location value and the AdUnit(...) contents in log text.
 */
package com.fyber.fairbid

import java.util.regex.Pattern

object LogPatterns {
    val LOCATION_PATTERN: Pattern = Pattern.compile("location=([^,]+)")
    val AD_UNIT_PATTERN: Pattern = Pattern.compile("AdUnit\\((.*)\\)")
}
