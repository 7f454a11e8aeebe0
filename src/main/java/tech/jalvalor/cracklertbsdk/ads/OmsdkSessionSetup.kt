package tech.jalvalor.cracklertbsdk.ads

import com.iab.omid.library.crackletech.Omid
import com.iab.omid.library.crackletech.adsession.AdSessionConfiguration
import com.iab.omid.library.crackletech.adsession.AdSessionContext
import com.iab.omid.library.crackletech.adsession.CreativeType
import com.iab.omid.library.crackletech.adsession.ImpressionType
import com.iab.omid.library.crackletech.adsession.Owner
import com.iab.omid.library.crackletech.adsession.Partner
import com.iab.omid.library.crackletech.adsession.VerificationScriptResource
import java.net.URL

/**
 * Sets up OMSDK with the ad verifications of the VAST ad: creates the partner, loads the
 * OM SDK script, registers the VerificationScriptResources and builds the ad session
 * configuration and context, then sets up the web view.
 */
class OmsdkSessionSetup(
    private val video: CrackleRtbMrecVideo,
    private val videoType: String
) {
    /**
     * Order matters: the context needs the partner and script, and the web view is set up last.
     */
    fun run() {
        // OM SDK Step 1: configure partner
        try {
            // Partner is only replaced while OM SDK is active; otherwise any earlier partner, or
            // null, decides whether steps 2 to 5 run.
            if (Omid.isActive()) {
                video.partner = Partner.createPartner("crackletech", "1.5.2")
            }
            video.partner?.let { partner ->
                // OM SDK Step 2: define the scriptContent via a javascript script.
                val scriptContent = video.resources.assets
                    .open("omsdk-v1_5_2.js")
                    .bufferedReader()
                    .use { it.readText() }

                // OM SDK Step 3: fill verificationScriptResources list
                val verificationScriptResources = mutableListOf<VerificationScriptResource>()
                // With no ad or no verification URLs, the list stays empty and the session is
                // still built.
                video.vastAd?.adVerificationUrls?.let { adVerificationUrls ->
                    for (i in adVerificationUrls.indices) {
                        val adVerification = adVerificationUrls[i]
                        // A null entry or field turns into the text "null"; URL("null") then
                        // throws, which aborts setup and skips the web view.
                        val vendorKey = "${adVerification?.vendor}"
                        val scriptUrl: URL = URL("${adVerification?.jsResource}")
                        val params: String? = adVerification?.params
                        verificationScriptResources.add(
                            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                vendorKey, scriptUrl, params
                            )
                        )
                    }
                }

                // OM SDK Step 4: Configure an AdSessionConfiguration
                video.adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.ONE_PIXEL,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    false
                )

                // OM SDK Step 5: Create an AdSessionContext with Partner, JavaScript, VerificationScriptResource and content URL
                video.adSessionContext = AdSessionContext.createNativeAdSessionContext(
                    partner,
                    scriptContent,
                    verificationScriptResources,
                    video.videoUrl,
                    null
                )
            }
        } catch (t: Throwable) {
            // A failed session setup skips the web view setup
            return
        }

        // OM SDK Step 6: setup our webview and go from there.
        try {
            // Runs even when no partner was set and no session was configured; only an exception
            // in steps 1 to 5 skips it.
            video.setupWebView(video.videoUrl, videoType)
        } catch (t: Throwable) {
            // Measurement errors are ignored
        }
    }
}
