/*
 * Starts the SDK configuration request and returns its future at once, before any response
 * arrives. The URL is built and the HTTP request triggered on the given executor, and the future
 * is passed to the ConfigurationResponseHandler attached to that request.
 */
package com.fyber.fairbid

import android.os.Looper
import com.fyber.SdkConfigurations
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.http.connection.HttpClient
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

object ConfigFetcher {

    fun fetchConfigurations(
        configurations: SdkConfigurations,
        executorService: ScheduledThreadPoolExecutor,
        urlBuilder: ConfigUrlBuilder
    ): SettableFuture<ChainedValueMap> =
        SettableFuture.create<ChainedValueMap>().also {
            // On the main thread, building the URL and setting up the request move to the
            // executor; on any other thread they run directly in the caller.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                executorService.execute {
                    sendConfigRequest(urlBuilder, it, executorService)
                }
            } else sendConfigRequest(urlBuilder, it, executorService)
        }

    private fun sendConfigRequest(
        configUrlBuilder: ConfigUrlBuilder,
        future: SettableFuture<ChainedValueMap>,
        scheduledExecutorService: ScheduledExecutorService,
    ) {
        HttpClient.createHttpConnectionBuilder(configUrlBuilder.buildUrl())
            .withResponseHandler(ConfigurationResponseHandler(future))
            .build()
            .trigger(scheduledExecutorService)
    }
}
