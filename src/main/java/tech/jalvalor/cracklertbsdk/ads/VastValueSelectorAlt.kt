/*
 * Maps each media file to its bitrate, null if unset.
 */
package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile

object VastValueSelectorAlt : (MediaFile) -> Int? {
    override fun invoke(file: MediaFile): Int? = file.bitrate
}
