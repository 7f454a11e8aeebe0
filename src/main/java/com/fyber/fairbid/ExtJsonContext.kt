/*
 * Holds a raw ext JSON string together with a ScreenUtils instance.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.utils.ScreenUtils

class ExtJsonContext(val extJsonString: String, val screenUtils: ScreenUtils)
