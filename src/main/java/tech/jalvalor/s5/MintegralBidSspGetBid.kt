/*
 * Requests a Mintegral header bid for an ad unit and reports the outcome through an InAppListener.
 * The ad unit must split on "~" into exactly two parts, which together with the threshold build a
 * BidManager. Banner-like formats replace that with a sized banner request. The listener reports a
 * bid at or above the threshold with onBidLoaded; any other result clears the adapter's format
 * flag and reports an error. A malformed unit or a thrown exception falls through to the shared
 * failure tail.
 */
package tech.jalvalor.s5

import android.content.Context
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.AdController
import tech.jalvalor.core_sdk.core.AdFormat2
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.InAppListener

internal suspend fun getBid(
    adUnit: String,
    context: Context,
    format: AdFormat2,
    uuid: String,
    threshold: Double,
    adapter: MintegralBidSsp,
    isUnified: Boolean,
    metadata: InAppListener,
) {
    runCatching {
        val split = adUnit.split("~")
        // For example "a~b" proceeds, while "a" or "a~b~c" is reported here and then reaches the
        // failure tail.
        if (split.size == 2) {
            var bidManager = BidManager(split[0], split[1], threshold.toString())

            if (format is AdFormat2.B ||
                format is AdFormat2.U ||
                format is AdFormat2.LB ||
                format is AdFormat2.LU ||
                format == AdFormat2.RB ||
                format == AdFormat2.RU ||
                format == AdFormat2.LeB ||
                format == AdFormat2.LeU ||
                format is AdFormat2.CB ||
                format is AdFormat2.CU
            ) {
                // A unified request always takes the plain B size, so a unified LB request is
                // sized as B rather than LB.
                val size = adapter.bannerSize(
                    if (isUnified) AdFormat2.B() else format,
                )
                bidManager = BidManager(
                    BannerBidRequestParams(
                        split[0],
                        split[1],
                        threshold.toString(),
                        size.width,
                        size.height,
                    ),
                )
            }

            bidManager.setBidListener(
                object : BidListennning {
                    override fun onFailed(errorMsg: String?) {
                        adapter.setFormatFlag(format, false)
                        metadata.onAdError(
                            AdsError(
                                -1,
                                errorMsg.orEmpty(),
                            ),
                        )
                    }

                    override fun onSuccessed(bidResponsed: BidResponsed?) {
                        if (bidResponsed != null) {
                            val bidPrice = bidResponsed.price?.toDouble()
                            // A missing price, or one below the threshold, goes to the loss path:
                            // with a threshold of 1.5, a price of "1.2" loses and "1.5" wins.
                            if (bidPrice != null && bidPrice >= threshold) {
                                bidResponsed.sendWinNotice(context)
                                // The bid stays valid for 3,000,000 ms from now, which is 50
                                // minutes.
                                val validity = System.currentTimeMillis() + 3000000

                                metadata.onBidLoaded(
                                    AdMetadata(
                                        bidPrice,
                                        validity,
                                        adapter.name,
                                        bidResponsed.bidToken,
                                        uuid,
                                        true,
                                        adUnit,
                                    ),
                                )

                                // Returning here keeps a winning bid from also getting the loss
                                // notice and error below.
                                return
                            }
                        }

                        adapter.setFormatFlag(format, false)
                        // The loss notice is sent only when a response object exists.
                        bidResponsed?.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                        metadata.onAdError(
                            AdsError(
                                -1,
                                "Has no bid",
                            ),
                        )
                    }
                },
            )
            // The result arrives later through the listener, so this function returns without
            // waiting for either callback.
            bidManager.bid()
            delay(50)
            context.applyAppKey(Constants.appId)
            // Returning here keeps a started bid from also reaching the failure tail and reporting
            // a second error.
            return
        } else {
            AdController.reportSspException(
                "adUnitBid=$adUnit&c=$threshold",
                "ssp=s5&core=1.1.6&av=1.1.6.0",
            )
        }
    }.onFailure {
        AdController.reportSspException(
            it.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0",
        )
    }

    // This is reached only for a malformed ad unit or an exception before the return, so the
    // caller still gets an error and the format flag is cleared.
    adapter.setFormatFlag(format, false)
    metadata.onAdError(adapter.internalError())
    delay(50)
    context.applyAppKey(Constants.appId)
}
