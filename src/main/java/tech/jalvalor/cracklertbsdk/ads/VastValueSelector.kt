/*
 * Returns a media file's bitrate, or null when it has none.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile

object VastValueSelector : (MediaFile) -> Int? {
    override fun invoke(file: MediaFile): Int? = file.bitrate
}
