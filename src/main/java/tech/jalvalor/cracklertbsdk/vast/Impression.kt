package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class used to store id and url of an impression.
 *
 * @property id ID of the impression.
 * @property url URL of the impression.
 */
data class Impression(val id: String, val url: String) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Order is id, then url; ImpressionCreator reads them back in exactly this sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = ImpressionCreator()
    }
}
