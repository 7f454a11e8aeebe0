package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile

/**
 * Selects a media file's bitrate.
 */
object FieldSelector: (MediaFile) -> Int? {
    override fun invoke(mediaFile: MediaFile): Int? {
        // Returns null when the media file carries no bitrate.
        return mediaFile.bitrate
    }
}
