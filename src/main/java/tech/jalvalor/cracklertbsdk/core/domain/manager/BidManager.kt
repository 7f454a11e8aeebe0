/*
 * Builds bid requests from the shared state in RequestContext and sends them through
 * RtbApiService. It also fires ping URLs and error reports on the process-wide lifecycle scope
 * with the IO dispatcher. Errors from any of these paths go into one synchronized queue. Each new
 * error re-sends the whole queue until the service returns data. generateBidRequest does not
 * throw: a failure becomes a logged error and an empty DataState.
 */
package tech.jalvalor.cracklertbsdk.core.domain.manager

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tech.jalvalor.cracklertbsdk.AdSize
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Banner
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.BannerFormat
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.BidRequest
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.ErrorLog
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Impression
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse
import tech.jalvalor.cracklertbsdk.core.data.network.service.RtbApiService
import tech.jalvalor.cracklertbsdk.core.domain.extension.getNetworkType
import tech.jalvalor.cracklertbsdk.core.domain.utils.Utils
import tech.jalvalor.cracklertbsdk.network.ApiClient
import tech.jalvalor.cracklertbsdk.network.DataState

internal object BidManager {

    /**
     * When false, logError drops errors without queuing or sending them.
     */
    internal val enabled = AtomicBoolean(true)

    private val errorLogList = Collections.synchronizedList(mutableListOf<ErrorLog>())

    fun pingUrl(url: String?) {
        if (url.isNullOrEmpty())
            return

        // Runs on the process lifecycle scope, so the ping is not tied to any screen. A failure is
        // reported with the URL itself as the bid id.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                ApiClient.request(url, "GET")
            } catch (t: Throwable) {
                logError(url, t.toString(), "PING_URL_EXCEPTION")
            }
        }
    }

    fun logError(bidId: String, errorMessage: String, type: String) {
        if (!enabled.get()) return

        synchronized(errorLogList) {
            errorLogList.add(
                ErrorLog(
                    bidId = bidId,
                    packageName = Utils.packageName.get(),
                    errorMessage = errorMessage,
                    errorType = type

                )
            )
        }

        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Copies the queue so the send works on a snapshot. Only those entries are removed
                // afterwards, so errors added during the request stay queued.
                val logsToSend = errorLogList.toMutableList()
                val response =
                    RtbApiService.sendErrorLogs(logsToSend)

                // Logs stay queued unless the response carries data.
                if (response.data != null) {
                    synchronized(errorLogList) {
                        errorLogList.removeAll(logsToSend)
                    }
                }
            } catch (t: Throwable) {
                // Unsent logs stay queued for the next attempt.
            }
        }
    }

    suspend fun generateBidRequest(
        context: Context,
        bidId: String,
        bidFloor: Double,
        adUnitType: Int,
        bannerSizes: ArrayList<AdSize>?
    ): DataState<String> {
        return try {
            // Updates the shared device in place, so the connection type and id match the moment
            // of this request. device and deviceExtensions must already be set, or the read throws
            // and the failure is logged.
            RequestContext.device.connectionType = context.getNetworkType()
            RequestContext.device.crackleId = Utils.crackleId.get()

            val deviceExtensions = RequestContext.deviceExtensions
            // Type 0 throws, so the catch below logs it and returns an empty state. Types above 4
            // get a depth of 0.
            deviceExtensions.impressionDepth =  when (adUnitType) {
                // An unset ad unit type is rejected.
                0 -> throw NullPointerException()
                1 -> Utils.impressionsDepth1.get()
                2 -> Utils.impressionsDepth2.get()
                3 -> Utils.impressionsDepth3.get()
                4 -> Utils.impressionsDepth4.get()
                else -> 0
            }.also { imprDepth ->
                if (imprDepth != 0) {
                    // Click-through rate is clicks over impressions for the same type. For
                    // example, 3 clicks and 12 impressions give 0.25. With zero impressions the
                    // division is skipped and the previous adCTR stays.
                    deviceExtensions.adCTR = when (adUnitType) {
                        1 -> Utils.clicksDepth1.get()
                        2 -> Utils.clicksDepth2.get()
                        3 -> Utils.clicksDepth3.get()
                        4 -> Utils.clicksDepth4.get()
                        else -> 0
                    } / imprDepth.toFloat()
                }
            }

            // Each request takes the next value of the request counter as its impression id. A
            // null bannerSizes sends no banner. An empty list makes sizes[0] throw, which ends in
            // the catch.
            val bidRequest = BidRequest(
                device = RequestContext.device,
                user = RequestContext.user,
                app = RequestContext.app,
                imp = Impression(
                    id = Utils.requestId.addAndGet(1).toString(),
                    banner = bannerSizes?.let { sizes ->
                        Banner(
                            width = sizes[0].width,
                            height = sizes[0].height,
                            format = sizes.map {
                                BannerFormat(
                                    width = it.width,
                                    height = it.height
                                )
                            }
                        )
                    },
                    tagId = bidId,
                    bidFloor = bidFloor,
                    bidFloorCur = "USD",
                    ext = "2.2.68"
                ),
                regs = RequestContext.regulation,
                omidFlag = CrackleRtbSdk.ready.get(),
                omidVersion = "1.5.2",
                cur = "USD",
                tMax = 500
            )
            RtbApiService.sendBid(adUnitType, bidRequest)
        } catch (t: Throwable) {
            logError(bidId, t.toString(), "GENERATING_BID_REQUEST_EXCEPTION")
            DataState(null, "")
        }
    }
}
