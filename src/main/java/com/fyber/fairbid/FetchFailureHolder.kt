package com.fyber.fairbid

import com.fyber.fairbid.common.lifecycle.FetchFailure

/**
 * An object that holds a [FetchFailure] object
 */
internal class FetchFailureHolder(val failure: FetchFailure)
