/*
 * Initializes the Fyber Marketplace SDK with an app key and waits before each repeated attempt. A
 * successful status applies the merged config and then calls onReady. Any other status passes the
 * count plus one to retryInit. Reports go to SdkCore and carry the key, the count and the size of
 * primaryEntries.
 */
package tech.jalvalor.fyber

import tech.jalvalor.s6.FyberMarketplaceSsp
import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.core.SdkCore

internal suspend fun FyberMarketplaceSsp.retryInit(
    retryCount: Int, context: Context, key: String,
    onReady: () -> Unit, publisherCode: String, timeout: Int
) {
    // The first attempt (count 0) starts at once; later ones wait for the delay SdkCore gives for
    // that count.
    if (retryCount > 0) {
        delay(SdkCore.getRetryDelay(retryCount))
    }
    // An exception thrown out of this block is reported with its stack trace, and this path starts
    // no further attempt.
    runCatching {
        InneractiveAdManager.initialize(context, key) { s ->
            if (s == OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY) {
                mergeAndApplyConfig()
                onReady()
                // Success is reported only after at least two earlier attempts, so count 2 reports
                // and count 1 does not.
                if (retryCount >= 2) {
                    SdkCore.reportSspException("init:name=${s.name}&ordinal=SUCCESS&appKey=$key" +
                                "&retryCount=$retryCount&publisherKey=${FyberMarketplaceSsp.configuredAppKey}" +
                                "&publisherAdUnitSize=${FyberMarketplaceSsp.primaryEntries.size}", "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
                }
            } else {
                retryInit(context, key, publisherCode, timeout, onReady, retryCount + 1)
                // Failure is reported only from count 1 on, so the first failed attempt schedules
                // its retry silently.
                if (retryCount >= 1) {
                    SdkCore.reportSspException("init:name=${s.name}&ordinal=${s.ordinal}&appKey=$key" +
                                "&retryCount=$retryCount&publisherKey=${FyberMarketplaceSsp.configuredAppKey}" +
                                "&publisherAdUnitSize=${FyberMarketplaceSsp.primaryEntries.size}", "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
                }
            }
        }
    }.onFailure { exception ->
        SdkCore.reportSspException(exception.stackTraceToString(), "ssp=s6&core=1.1.6&sv=${InneractiveAdManager.getVersion()}&av=1.1.6.0")
    }
}
