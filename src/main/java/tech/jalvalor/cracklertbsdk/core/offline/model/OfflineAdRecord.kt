package tech.jalvalor.cracklertbsdk.core.offline.model

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.vast.VastAd

/** An ad whose VAST parse finished after its load timed out, kept to be served by the next load. */
data class OfflineAdRecord(
    val bidResponse: BidResponse?,
    val vastAd: VastAd?,
    val loadTimeSeconds: Long,
)
