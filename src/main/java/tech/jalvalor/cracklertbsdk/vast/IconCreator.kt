package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Icon creator that reads an Icon back in the order Icon.writeToParcel writes it.
 */
class IconCreator : Parcelable.Creator<Icon> {
    override fun createFromParcel(parcel: Parcel): Icon = Icon(
        program = parcel.readString()!!,
        width = parcel.readString()!!,
        height = parcel.readString()!!,
        xPosition = parcel.readString()!!,
        yPosition = parcel.readString()!!,
        staticResourceUrl = parcel.readString(),
        mimeType = parcel.readString()!!,
        clickTrackingUrls = parcel.createStringArrayList()!!,
        clickThroughUrl = parcel.readString(),
    )

    override fun newArray(size: Int): Array<Icon?> = arrayOfNulls(size)
}
