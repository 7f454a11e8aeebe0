package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile

/**
 * Maps a media file's type to its rank in the given order,
 * or Int.MAX_VALUE when the type is not listed.
 */
class OrderLookup(
    private val orderMap: LinkedHashMap<String, Int>
): (MediaFile) -> Int {
    override fun invoke(mediaFile: MediaFile): Int {
        // Unlisted types rank Int.MAX_VALUE, so an ascending sort places them last.
        return orderMap[mediaFile.type] ?: Int.MAX_VALUE
    }
}
