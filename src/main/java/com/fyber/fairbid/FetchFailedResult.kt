/*
 * Carries the FetchFailure of an unsuccessful fetch as a FetchResult.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchFailure

internal class FetchFailedResult(val fetchFailure: FetchFailure): FetchResult
