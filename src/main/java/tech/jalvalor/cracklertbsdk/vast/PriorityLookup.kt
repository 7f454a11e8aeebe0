/*
 * Maps a media file's type to its priority; unlisted types get Int.MAX_VALUE.
 */
package tech.jalvalor.cracklertbsdk.vast

internal class PriorityLookup(private val priorityMap: Map<String, Int>) {

    operator fun invoke(mediaFile: MediaFile): Int = priorityMap[mediaFile.type] ?: Int.MAX_VALUE
}
