/*
 * Sets up optional OMID measurement for a full-screen video, then passes the video URL and MIME
 * type to the video. When a partner exists, it reads the OMID script from assets and builds one
 * verification resource per ad verification entry. It then stores a session configuration and a
 * native session context on the video. Any thrown error instead fires the ad's error URLs with
 * code 900, reports the message and stack trace to the shared listener, and finishes the video.
 */
package tech.jalvalor.cracklertbsdk.vast

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import java.net.URL

internal class InitOmidSessionJob(private val video: ShowFullScreenVideo, private val videoUrl: String, private val mimeType: String) {

    fun run() {
        try {
            if (Omid.isActive()) {
                video.partner = Partner.createPartner("crackletech", "1.5.2")
            }

            // A partner set earlier on the video also passes this check, even when OMID is not
            // active now.
            if (video.partner != null) {
                val omidVerificationInjectionScript = video.assets.open("omsdk-v1_5_2.js")
                    .bufferedReader()
                    .use { it.readText() }

                val verificationScriptResources = ArrayList<VerificationScriptResource>()
                video.vastAd?.adVerificationUrls?.let {
                    for (i in 0 until it.size) {
                        // A null vendor becomes the text "null". A null or malformed jsResource
                        // makes URL throw, which sends the whole job to the failure path.
                        val vendorKey: String = video.vastAd?.adVerificationUrls?.get(i)?.vendor.toString()
                        val verificationParameters: String? = video.vastAd?.adVerificationUrls?.get(i)?.params
                        val verificationScript: VerificationScriptResource =
                            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                vendorKey,
                                URL(video.vastAd?.adVerificationUrls?.get(i)?.jsResource.toString()),
                                verificationParameters
                            )
                        verificationScriptResources.add(verificationScript)
                    }
                }

                // Uses a video creative, one-pixel impressions, native ownership of both
                // impression and media events, and no script isolation.
                video.adSessionConfiguration =
                    AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.VIDEO,
                        ImpressionType.ONE_PIXEL,
                        Owner.NATIVE,
                        Owner.NATIVE,
                        false
                    )

                video.adSessionContext =
                    AdSessionContext.createNativeAdSessionContext(
                        video.partner,
                        omidVerificationInjectionScript,
                        verificationScriptResources,
                        videoUrl,
                        null
                    )
            }

            // Runs whether or not a session context was built, so the ad data is handed on without
            // OMID too.
            video.onAdDataReady(videoUrl, mimeType)
        } catch (t: Throwable) {
            video.vastAd?.errorUrl?.let { TrackingUrls.fireErrorUrls(it, 900) }

            val stackTrace = t.stackTrace.joinToString("\n")
            ShowFullScreenVideo.vastAdListener?.onAdFailedToLoad(900, "${t.message}\n$stackTrace")

            video.finish()
        }
    }
}
