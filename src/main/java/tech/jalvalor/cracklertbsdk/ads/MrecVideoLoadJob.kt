/*
 * Loads a VAST ad from the markup into the given video object, then either shows it at once or
 * reports success and prepares ordered creatives. It parses with VastParser, rejects unusable ads,
 * and writes vastAd, isFixedSize, sortedCompanionAds and sortedIcons onto the video for later code
 * to read. Any throwable in the run is reported as onAdLoadFailed.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile
import tech.jalvalor.cracklertbsdk.vast.TrackingUrls
import tech.jalvalor.cracklertbsdk.vast.VastMimeTypes
import tech.jalvalor.cracklertbsdk.vast.VastParser

internal class MrecVideoLoadJob(
    private val video: CrackleRtbMrecVideo,
    private val markup: String,
    private val autoShow: Boolean,
) {

    suspend fun run() {
        try {
            video.vastAd = VastParser(markup, 5)
                .fetchWithTimeout()

            // isFixedSize is set from autoShow before the check below reads it, so a false
            // autoShow takes the show path.
            video.isFixedSize.set(autoShow)

            // Fails when there is no linear element or its media file list is empty; a null media
            // file list passes this check. On failure the ad's error URLs are fired with code 401.
            if (video.vastAd?.linear == null || video.vastAd?.linear?.mediaFiles?.isNotEmpty() == false) {
                video.listener?.onAdLoadFailed()
                video.vastAd?.errorUrl?.let {
                    TrackingUrls.fireErrorUrls(it, 401)
                }
                return
            }

            // With autoShow false the video is shown here, with no onAdLoadSucceeded call and no
            // creative sorting.
            if (!video.isFixedSize.get()) {
                video.show()
                return
            }

            video.listener?.onAdLoadSucceeded()

            // Ranks each entry by the position of its type in the supported list
            val videoTypeOrder = VastMimeTypes.supportedVideoTypes.withIndex().associate { (index, value) -> value to index }
            // Media files are ranked by the position of their type in supportedVideoTypes, ties
            // broken by MediaFileFallbackComparator; with a list [A, B], a type B file ranks 1 and
            // sorts before any unlisted type.
            val sortedMediaFiles = video.vastAd?.linear?.mediaFiles
                ?.sortedWith(
                    compareBy<MediaFile> { videoTypeOrder[it.type] ?: Int.MAX_VALUE }
                        .then(MediaFileFallbackComparator)
                )
            sortedMediaFiles?.first()

            // Companion ads are ranked by their MIME type's position in supportedImageTypes and
            // kept on the video as a mutable list.
            video.sortedCompanionAds = video.vastAd?.companionAds
                ?.sortedWith(
                    CompanionAdRankComparator(VastMimeTypes.supportedImageTypes.withIndex().associate { (index, value) -> value to index })
                )
                ?.toMutableList()

            // Icons get the same image-type ranking and are stored the same way.
            video.sortedIcons = video.vastAd?.icons
                ?.sortedWith(
                    CreativeOrderComparator(VastMimeTypes.supportedImageTypes.withIndex().associate { (index, value) -> value to index })
                )
                ?.toMutableList()

            if (VastMimeTypes.supportedImageTypes.contains(video.sortedCompanionAds?.getOrNull(0)?.mimeType)) {
                if (video.sortedCompanionAds?.getOrNull(0)?.staticResourceUrl != null &&
                    video.sortedCompanionAds?.getOrNull(0)?.staticResourceUrl != ""
                ) {
                    video.sortedCompanionAds?.getOrNull(0)!!.staticResourceUrl!!
                }
            }

            if (video.sortedIcons?.getOrNull(0)?.staticResourceUrl != null) {
                video.sortedIcons?.getOrNull(0)!!.staticResourceUrl!!
            }
        } catch (e: Throwable) {
            video.listener?.onAdLoadFailed()
        }
    }
}
