/*
 * Rebuilds a CompanionAd from a Parcel in the same order writeToParcel used, and creates
 * CompanionAd arrays.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

class CompanionAdCreator: Parcelable.Creator<CompanionAd> {
    /**
     * The four required strings and the click list use !!, so a Parcel holding null for them
     * throws.
     */
    override fun createFromParcel(parcel: Parcel): CompanionAd = CompanionAd(
        id = parcel.readString()!!,
        width = parcel.readString()!!,
        height = parcel.readString()!!,
        mimeType = parcel.readString()!!,
        staticResourceUrl = parcel.readString(),
        clickThroughUrl = parcel.readString(),
        clickTrackingUrls = parcel.createStringArrayList()!!,
        iFrameResource = parcel.readString(),
        htmlResource = parcel.readString(),
        trackingEvents = if(parcel.readInt() != 0) {
            // Reached only when the flag is nonzero. That many key/list pairs follow, with null
            // keys or lists replaced by empty values.
            val size = parcel.readInt()
            buildMap {
                repeat(size) {
                    set(parcel.readString().orEmpty(), parcel.createStringArrayList().orEmpty())
                }
            }
        } else null
    )

    override fun newArray(size: Int): Array<CompanionAd?> = arrayOfNulls(size)
}
