/*
 * Runs one attempt to fetch the ad unit config. A successful response is saved, and any SSPs
 * absent from the previous list are registered. A failed attempt is retried only while no config
 * has ever been fetched, meaning lastFetchTime is 0: it waits a delay that depends on the attempt
 * count, then hands the next attempt (attempt + 1) to a NetworkMonitor.
 */
package tech.jalvalor.core_sdk.core

import android.content.Context
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.delay
import tech.jalvalor.core_sdk.network.DataState
import tech.jalvalor.core_sdk.CrackleSdk

internal class ConfigFetchRetry(private val appContext: Context, private val attempt: Int){
   suspend fun run(){
       try {
           // The callback-style API is given the raw continuation and the result is cast to
           // DataState<String>.
           val response = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
               AdUnitsApi.fetchAppIdAdUnitsMap(appContext, ApiCache.currentKey, continuation)
           } as DataState<String>
            val data = response.data
            if (data!=null){
                val beforeFetchSspList = ApiCache.config.sspList
                AppDataRepository(appContext).fetchAndSaveApiConfig(data)
                // For example, an old list [a, b] and a new list [b, c] give [c].
                val newSspList = ApiCache.config.sspList.filter { it !in beforeFetchSspList }
                CrackleSdk.removeSSPIfInitialized()
                CrackleSdk.addSspAfterApiCall(appContext, ArrayList(newSspList))
                return
           }
           else{
               if (ApiCache.config.lastFetchTime == 0L) delay(SdkCore.getRetryDelay(attempt)); else return
               NetworkMonitor(appContext, ProcessLifecycleLauncher(appContext, attempt + 1))
               return
           }
       } catch (error: Throwable) {
           ErrorReporter.logErrorWithDefaults(
               error.stackTraceToString(), "GET_API_EXCEPTION"
           )
           if (ApiCache.config.lastFetchTime == 0L) delay(SdkCore.getRetryDelay(attempt)); else return
       }

       // This is reached only after an exception, once the delay has passed.
       NetworkMonitor(appContext, ProcessLifecycleLauncher(appContext, attempt + 1))
   }
}
