/*
 * Fires tracking URLs for events, errors and impressions without waiting for them. Each URL gets
 * its own IO coroutine running FireTrackerUrlJob, and the $TS macro is replaced by the current
 * epoch milliseconds just before launch.
 */
package tech.jalvalor.cracklertbsdk.vast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object TrackingUrls {

    fun fireUrls(urls: ArrayList<String>) {
        try {
            urls.forEach {
                // The clock is read once per URL, so two URLs in one call can carry different
                // timestamps.
                val url = it.replace("\$TS", System.currentTimeMillis().toString())

                // A fresh scope is created each time and not kept, so launched pings cannot be
                // cancelled from here.
                CoroutineScope(Dispatchers.IO).launch {
                    FireTrackerUrlJob(url).fire()
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun fireUrlList(urls: List<String>) {
        try {
            urls.forEach {
                val url = it.replace("\$TS", System.currentTimeMillis().toString())

                CoroutineScope(Dispatchers.IO).launch {
                    FireTrackerUrlJob(url).fire()
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun fireErrorUrls(urls: List<String>, errCode: Int) {
        try {
            val newUrls = ArrayList<String>()
            // With code 900, [ERRORCODE] becomes 900, and fireUrlList then also fills $TS.
            urls.map {
                it.replace("[ERRORCODE]", errCode.toString())
            }.apply {
                newUrls.addAll(this)
            }
            fireUrlList(newUrls)
        } catch (t: Throwable) {
        }
    }

    fun fireImpressions(imps: List<Impression>) {
        try {
            imps.forEach {
                val url = it.url.replace("\$TS", System.currentTimeMillis().toString())

                CoroutineScope(Dispatchers.IO).launch {
                    FireTrackerUrlJob(url).fire()
                }
            }
        } catch (t: Throwable) {
        }
    }
}
