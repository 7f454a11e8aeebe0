package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Media file creator that reads a MediaFile back in the order MediaFile.writeToParcel writes it.
 */
class MediaFileCreator : Parcelable.Creator<MediaFile> {
    override fun createFromParcel(parcel: Parcel): MediaFile = MediaFile(
        id = parcel.readString()!!,
        type = parcel.readString()!!,
        delivery = parcel.readString()!!,
        bitrate = parcel.readInt(),
        width = parcel.readInt(),
        height = parcel.readInt(),
        url = parcel.readString()!!,
    )

    override fun newArray(size: Int): Array<MediaFile?> = arrayOfNulls(size)
}
