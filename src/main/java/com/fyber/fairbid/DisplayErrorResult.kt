/*
 * Wraps a display error so it can travel as a FetchResult2.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.DisplayResult

internal class DisplayErrorResult(val displayError: DisplayResult.Error): FetchResult2
