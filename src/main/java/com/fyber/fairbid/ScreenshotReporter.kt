/*
 * Captures screenshots of an ad that is showing, taken from an activity or from a single view, and
 * sends each one as an ad-screenshot analytics event. Below Android O the public schedule and
 * capture methods return at once. Otherwise they hand the work to the SDK's scheduled executor,
 * either after a delay or right away. The private companion helpers take the screenshot through
 * AdScreenshots.screenshotTaker and, when they get a bitmap, pass it to reportScreenshot. That
 * method scales, compresses and Base64-encodes the bitmap, computes latency from the show
 * timestamp, fills in the event and dispatches it through the reporter's blocking sender.
 */
package com.fyber.fairbid

import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import com.fyber.fairbid.internal.ActivityProvider
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.internal.SdkHolder
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.analytics.IAdImageReporter
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class ScreenshotReporter(
    private val analyticsReporter: MediationEventReporter
) : IAdImageReporter {

    /**
     * These helpers run on the executor thread and only connect the scheduled lambdas to the
     * capture and report steps.
     */
    companion object {

        /**
         * This is the delayed path of scheduleActivityScreenshot. After the delay it goes through
         * captureActivityScreenshot again, so the Android O check runs twice and the capture
         * itself is queued once more on the executor.
         */
        private fun captureActivity(
            reporter: ScreenshotReporter,
            activity: Activity,
            adapter: NetworkAdapter,
            adType: Constants.AdType,
            screenshot: ScreenshotFormat,
            quality: Int,
            size: Int,
            captureTrigger: ScreenshotTrigger,
            placementShow: PlacementShow
        ) {
            reporter.captureActivityScreenshot(
                activity,
                adapter,
                adType,
                screenshot,
                quality,
                size,
                captureTrigger,
                placementShow
            )
        }

        private fun captureViewScreenshot(
            adapter: NetworkAdapter,
            view: View,
            reporter: ScreenshotReporter,
            screenshot: ScreenshotFormat,
            quality: Int,
            size: Int,
            captureTrigger: ScreenshotTrigger,
            placementShow: PlacementShow
        ) {
            val theScreenshot =
                AdScreenshots.screenshotTaker.takeScreenshot(
                    adapter.marketingName,
                    view
                )
            // When the taker returns null, nothing is reported and no event is sent.
            if (theScreenshot != null) {
                reporter.reportScreenshot(
                    theScreenshot,
                    size,
                    quality,
                    screenshot,
                    adapter.marketingVersion,
                    captureTrigger,
                    placementShow
                )
            }
        }

        /**
         * Runs the activity capture directly on the executor thread; the ad type tells the taker
         * whether the screen is an interstitial or a rewarded ad.
         */
        private fun takeActivityScreenshot(
            adapter: NetworkAdapter,
            theActivity: Activity,
            reporter: ScreenshotReporter,
            screenshot: ScreenshotFormat,
            adType: Constants.AdType,
            quality: Int,
            size: Int,
            placementShow: PlacementShow,
            captureTrigger: ScreenshotTrigger
        ) {
            val theScreenshot = AdScreenshots.screenshotTaker.takeScreenshot(
                adapter.marketingName, theActivity, when (adType) {
                    Constants.AdType.INTERSTITIAL -> ScreenshotAdType.INTERSTITIAL
                    Constants.AdType.REWARDED -> ScreenshotAdType.REWARDED
                    else -> null
                }
            )

            if (theScreenshot != null) {
                reporter.reportScreenshot(
                    theScreenshot,
                    size,
                    quality,
                    screenshot,
                    adapter.marketingVersion,
                    captureTrigger,
                    placementShow
                )
            }
        }

        private fun captureForegroundActivity(
            activityProvider: ActivityProvider,
            creativeWindowCapturer: ScreenshotReporter,
            adapter: NetworkAdapter,
            adType: Constants.AdType,
            screenshot: ScreenshotFormat,
            quality: Int,
            size: Int,
            captureTrigger: ScreenshotTrigger,
            placementShow: PlacementShow
        ) {
            // If no activity is in the foreground when the delay ends, the capture is skipped
            // without logging.
            val foregroundActivity = activityProvider.foregroundActivity ?: return
            creativeWindowCapturer.captureActivityScreenshot(
                foregroundActivity,
                adapter,
                adType,
                screenshot,
                quality,
                size,
                captureTrigger,
                placementShow
            )
        }
    }

    /**
     * Both are fetched once from SdkHolder at construction, and every capture shares this executor
     * and clock.
     */
    private val executorService: ScheduledExecutorService = SdkHolder.getExecutorService()
    private val clockHelper: Utils.ClockHelper = SdkHolder.getClockHelper()

    /**
     * Waits captureTimeSecondsMs milliseconds, then captures whatever activity is in the
     * foreground at that moment rather than one known now.
     */
    override fun scheduleForegroundScreenshot(
        activityProvider: ActivityProvider,
        adapter: NetworkAdapter,
        adType: Constants.AdType,
        screenshotFormat: ScreenshotFormat,
        quality: Int,
        size: Int,
        screenshotTrigger: ScreenshotTrigger,
        placementShow: PlacementShow,
        captureTimeSecondsMs: Long
    ) {
        // The check runs before scheduling, so on older devices no task is queued and the request
        // is only logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.debug("AdImageReporter - Unable to take the pic; the OS is below Android O")
            return
        }
        executorService.schedule({
            captureForegroundActivity(
                activityProvider,
                this,
                adapter,
                adType,
                screenshotFormat,
                quality,
                size,
                screenshotTrigger,
                placementShow
            )
        }, captureTimeSecondsMs, TimeUnit.MILLISECONDS)
    }

    /**
     * Captures the given activity as soon as the executor runs the task, with no delay.
     */
    override fun captureActivityScreenshot(
        activity: Activity,
        adapter: NetworkAdapter,
        adType: Constants.AdType,
        screenshotFormat: ScreenshotFormat,
        quality: Int,
        size: Int,
        screenshotTrigger: ScreenshotTrigger,
        placementShow: PlacementShow
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.debug("AdImageReporter - Unable to take the pic; the OS is below Android O")
            return
        }
        executorService.execute {
            takeActivityScreenshot(
                adapter,
                activity,
                this,
                screenshotFormat,
                adType,
                quality,
                size,
                placementShow,
                screenshotTrigger
            )
        }
    }

    /**
     * Keeps a reference to the given activity until the delay passes, then captures that same
     * activity even if another one is now in front.
     */
    override fun scheduleActivityScreenshot(
        activity: Activity,
        adapter: NetworkAdapter,
        adType: Constants.AdType,
        screenshotFormat: ScreenshotFormat,
        quality: Int,
        size: Int,
        screenshotTrigger: ScreenshotTrigger,
        placementShow: PlacementShow,
        captureTimeSecondsMs: Long
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.debug("AdImageReporter - Unable to take the pic; the OS is below Android O")
            return
        }
        executorService.schedule({
            captureActivity(
                this,
                activity,
                adapter,
                adType,
                screenshotFormat,
                quality,
                size,
                screenshotTrigger,
                placementShow
            )
        }, captureTimeSecondsMs, TimeUnit.MILLISECONDS)
    }

    /**
     * Captures a single view after the delay; the view is held until then, and no ad type is
     * passed to the taker.
     */
    override fun scheduleViewScreenshot(
        adapter: NetworkAdapter,
        view: View,
        screenshotFormat: ScreenshotFormat,
        quality: Int,
        size: Int,
        screenshotTrigger: ScreenshotTrigger,
        placementShow: PlacementShow,
        captureTimeSecondsMs: Long
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.debug("AdImageReporter - Unable to take the pic; the OS is below Android O")
            return
        }
        executorService.schedule({
            captureViewScreenshot(
                adapter,
                view,
                this,
                screenshotFormat,
                quality,
                size,
                screenshotTrigger,
                placementShow
            )
        }, captureTimeSecondsMs, TimeUnit.MILLISECONDS)
    }

    /**
     * Turns one bitmap into a screenshot event; a size of 0 keeps the original pixels, and any
     * other value becomes the length of the shorter side.
     */
    fun reportScreenshot(
        bitmap: Bitmap,
        size: Int,
        quality: Int,
        screenshotFormat: ScreenshotFormat,
        networkVersion: String,
        screenshotTrigger: ScreenshotTrigger,
        placementShow: PlacementShow
    ) {
        // Scale the image in case the size requested is not 0 (which keeps the original)
        val scaledBitmap = if (size != 0) {
            val bitmapSize = Math.min(bitmap.width, bitmap.height)
            // For example, a 1000x2000 bitmap with size 500 gives a scale of 0.5 and a 500x1000
            // result, while size 400 on a 200x400 bitmap gives a scale of 2, so small images are
            // enlarged.
            val scale: Double = size.toDouble() / bitmapSize
            // toInt truncates, so a fractional product is rounded down, losing up to one pixel.
            val scaledWidth = (bitmap.width * scale).toInt()
            val scaledHeight = (bitmap.height * scale).toInt()
            Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        } else {
            bitmap
        }

        // Compress the image with the specified quality and extract the bytes
        val defaultQuality = 100
        // Clamps quality to the range 0..100, so 150 becomes 100 and -5 becomes 0.
        val compressionQuality =
            min(
                max(
                    quality,
                    0
                ),
                defaultQuality
            )

        val outputStream = ByteArrayOutputStream()
        // use closes the byte stream after the block, even if compression or building the event
        // throws.
        outputStream.use {
            // in case of PNG, compression quality has no effect (it's a lossless format)
            scaledBitmap.compress(
                screenshotFormat.compressFormat,
                compressionQuality,
                outputStream
            )
            // The scaled bitmap is recycled after compression; when size is 0 it is the caller's
            // own bitmap, which can then no longer be drawn.
            scaledBitmap.recycle()
            // String(bytes) decodes with the platform default charset, which keeps the Base64
            // output intact because it contains only ASCII characters.
            val imageData = Base64.getEncoder().encode(outputStream.toByteArray())
            val stringData = String(imageData)

            // Calculate the latency of the ad impression
            val bitmapLatency = clockHelper.currentTimeMillis - placementShow.showSuccessTimestamp
            val event =
                analyticsReporter.eventFactory.createEvent(AnalyticsEventType.SNOOPY_AD_SCREENSHOT)
            // The cast assumes the show came from a PlacementAdContext request result; any other
            // type throws ClassCastException here.
            event.requestParams =
                MediationEventReporter.createRequestParams((placementShow.placementRequestResult as PlacementAdContext).mediationRequest)
            event.networkInfo = MediationEventReporter.createNetworkInfoWithDetail(
                placementShow.fallbackNetworkModel, networkVersion
            )
            event.fallbackInfo =
                MediationEventReporter.createAdHeadersInfo(placementShow.fallbackTimestamp)
            event.params["triggered_by"] = screenshotTrigger.triggerName
            event.params["screenshot_data"] = stringData
            event.params["screenshot_format"] = screenshotFormat.formatName
            // PNG is always reported with a quality of 100
            event.params["screenshot_quality"] =
                if (screenshotFormat.formatName == "png") defaultQuality else compressionQuality
            event.params["latency"] = bitmapLatency
            event.params["device_orientation"] = analyticsReporter.screenUtils.screenOrientation
            // When called from the helpers above, this dispatch runs on the executor thread rather
            // than the caller's thread.
            dispatch(analyticsReporter.blockingEventSender, event, "event", event, false)
        }
    }
}
