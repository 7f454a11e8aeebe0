package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class used to store a linear video ad.
 *
 * @property mediaFiles contains a list of Media Files
 * @property duration total playback duration of the linear creative
 * @property skipOffset skip offset of the video
 * @property trackingEvents contains a map of tracking events
 */
data class Linear(var duration: String, var mediaFiles: List<MediaFile>,
                  var skipOffset: Int, val trackingEvents: MutableMap<String, MutableList<String>>) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Layout is duration, media count, each media file, skipOffset, map size, then key and list
     * pairs. LinearCreator reads in this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(duration)
        writeInt(mediaFiles.size)
        mediaFiles.forEach {
            // Each file is written inline without a type tag, so the reader calls
            // MediaFile.CREATOR directly.
            it.writeToParcel(out, flags)
        }
        writeInt(skipOffset)
        // The size comes first so the reader knows how many pairs follow.
        writeInt(trackingEvents.size)
        trackingEvents.forEach { (key, value) ->
            writeString(key)
            writeStringList(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR = LinearCreator()
    }
}
