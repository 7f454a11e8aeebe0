/*
 * Builds the end-card HTML from the bundled asset video_ad_ec.html and loads it into the video's
 * WebView. The first companion ad decides what replaces the placeholder tag, checked in this
 * order: a static image of a supported type (base64 data when present, else its URL), then an
 * iframe, then raw HTML. The privacy icon and mraid.js references are then filled in. Any failure,
 * or a static image with neither base64 data nor a loaded icon, finishes the video instead.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

internal class EndCardLoader(
    private val imageView: ImageView,
    private val video: ShowFullScreenVideo
) {

    fun loadEndCard() {
        var endCard: String
        try {
            imageView.visibility = View.VISIBLE
            video.assets.open("video_ad_ec.html").bufferedReader().use {
                endCard = it.readText()
            }
        } catch (e: Throwable) {
            video.finish()
            return
        }
        try {
            val supportedImageTypes: List<String> = VastMimeTypes.supportedImageTypes
            var imageSrc: String?
            // Static image (CompanionAds)
            if (supportedImageTypes.contains(
                    video.companionAds?.getOrNull(0)?.mimeType
                ) && video.companionAds?.getOrNull(0)?.staticResourceUrl != null && video.companionAds?.getOrNull(
                    0
                )?.staticResourceUrl != ""
            ) {
                // Base64 data takes priority. For example, mimeType image/png gives a src of
                // data:image/png;base64, followed by the data.
                if (ShowFullScreenVideo.endCardImageData != "") {
                    // If we have base64 image, use that as resource
                    val mimeType: String =
                        video.companionAds?.getOrNull(0)?.mimeType ?: "image/jpeg"
                    imageSrc = "data:$mimeType;base64,${ShowFullScreenVideo.endCardImageData}"
                } else {
                    // Without base64 data, the URL is used only when iconLoaded is true. Otherwise
                    // the end card is dropped.
                    if (video.iconLoaded.get()) {
                        // No base64 image: use the static resource URL
                        imageSrc = video.companionAds?.getOrNull(0)?.staticResourceUrl
                    } else {
                        video.finish()
                        return
                    }
                }
                // The source is HTML-escaped before it goes into the src attribute. The
                // placeholder text must match the asset exactly, or nothing is replaced.
                imageSrc = TextUtils.htmlEncode(imageSrc.orEmpty())
                imageSrc = "<img id=\"endCardImg\" src=\"$imageSrc\" alt=\"\" > </img>".trimIndent()
                endCard = endCard.replace(
                    "<CompType id=\"endCardImg\" src=\"END_CARD_IMG\" alt=\"\" />",
                    imageSrc
                )
            } else if (video.companionAds?.getOrNull(0)?.iFrameResource != null && video.companionAds?.getOrNull(
                    0
                )?.iFrameResource != ""
            ) {
                // IFrame resource
                imageSrc = TextUtils.htmlEncode(video.companionAds?.getOrNull(0)?.iFrameResource.orEmpty())
                imageSrc =
                    "<iframe id=\"endCardImg\" src=\"$imageSrc\" alt=\"\" > </iframe> "
                endCard = endCard.replace(
                    "<CompType id=\"endCardImg\" src=\"END_CARD_IMG\" alt=\"\" />",
                    imageSrc.trimIndent()
                )
            } else if (video.companionAds?.getOrNull(0)?.htmlResource != null && video.companionAds?.getOrNull(
                    0
                )?.htmlResource != ""
            ) {
                // HTML resource
                imageSrc = video.companionAds?.getOrNull(0)?.htmlResource
                // The HTML resource is inserted as markup, without escaping.
                endCard = endCard.replace(
                    "<CompType id=\"endCardImg\" src=\"END_CARD_IMG\" alt=\"\" />",
                    imageSrc?:""
                )
            }
            // Points mraid.js references at the bundled asset path so the page loads the file from
            // there.
            endCard = endCard.replace("mraid.js", "file:///android_asset/mraid.js")

            // PRIVACY_IMG becomes the escaped first icon URL when iconLoaded is true, and the
            // stored privacyImageData otherwise.
            endCard = if (video.iconLoaded.get()) {
                val iconUrl = (video.icons?.getOrNull(0)?.staticResourceUrl ?: "").trim()
                endCard.replace("PRIVACY_IMG", TextUtils.htmlEncode(iconUrl))
            } else {
                endCard.replace("PRIVACY_IMG", ShowFullScreenVideo.privacyImageData)
            }
            // With the asset folder as the base URL, relative references in the page resolve to
            // bundled files. Nothing loads if webView is null.
            video.webView?.loadDataWithBaseURL(
                "file:///android_asset/",
                endCard,
                "text/html",
                "UTF-8",
                null
            )
        } catch (ignored: Throwable) {
            video.finish()
        }
    }
}
