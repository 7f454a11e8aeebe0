/*
 * Provides a shared bid-response callback that accepts any BidResponse and ignores it.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

internal val BidResponseNoOpCallback = { _: BidResponse -> }
