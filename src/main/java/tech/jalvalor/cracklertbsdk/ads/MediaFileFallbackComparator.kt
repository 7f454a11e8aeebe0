package tech.jalvalor.cracklertbsdk.ads

import tech.jalvalor.cracklertbsdk.vast.MediaFile

/** Media files of equal type rank: the higher bitrate first. */
internal object MediaFileFallbackComparator : Comparator<MediaFile> {
    override fun compare(first: MediaFile, second: MediaFile): Int = compareValues(second.bitrate, first.bitrate)
}
