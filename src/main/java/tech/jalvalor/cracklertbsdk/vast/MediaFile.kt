package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class used to store Media File attributes.
 *
 * @property id specifies an ID for the media file
 * @property type type of the media file
 * @property delivery method of delivery
 * @property bitrate bitrate of the encoded video file
 * @property width width of the video
 * @property height height of the video
 * @property url URL of the video asset
 */
data class MediaFile(val id: String, val type: String,
                     val delivery: String, val bitrate: Int, val width: Int, val height: Int, val url: String) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Layout is three strings, three ints, then url. Linear embeds these bytes inline in its own
     * parcel, so changing this order also shifts everything Linear writes after the media files.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(type)
        writeString(delivery)
        writeInt(bitrate)
        writeInt(width)
        writeInt(height)
        writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = MediaFileCreator()
    }
}
