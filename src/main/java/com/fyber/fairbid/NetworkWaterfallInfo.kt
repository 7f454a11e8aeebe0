/*
 * Records, for one network instance in a waterfall run, its fetch status, name, instance id and a
 * price that may be null.
 */
package com.fyber.fairbid

class NetworkWaterfallInfo(
    val fetchStatusDuringWaterfall: FetchStatus,
    val networkName: String,
    val networkInstanceId: String,
    val price: Double?
)
