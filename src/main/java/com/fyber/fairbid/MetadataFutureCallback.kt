/*
 * Bridges a MetadataStore callback to a future by setting either the report or the
 * missing-metadata error as a Result, so a waiter reads one value for both outcomes.
 */
package com.fyber.fairbid

import com.fyber.fairbid.adtransparency.common.MissingMetadataException
import com.fyber.fairbid.adtransparency.interceptors.MetadataReport
import com.fyber.fairbid.adtransparency.interceptors.MetadataStore
import com.fyber.fairbid.common.concurrency.SettableFuture

class MetadataFutureCallback(
    private val future: SettableFuture<Result<MetadataReport>>
) : MetadataStore.MetadataCallback {

    override fun onSuccess(adMetadata: MetadataReport) {
        future.set(Result.success(adMetadata))
    }

    override fun onError(error: MissingMetadataException) {
        future.set(Result.failure(error))
    }
}
