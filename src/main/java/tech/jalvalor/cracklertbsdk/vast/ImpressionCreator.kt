/*
 * Rebuilds an Impression from a Parcel by reading id and then url, the order in which
 * Impression.writeToParcel writes them.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Impression creator with id and url.
 */
class ImpressionCreator : Parcelable.Creator<Impression> {
    override fun createFromParcel(parcel: Parcel): Impression {
        // If either string read is null, the non-null assertion throws NullPointerException.
        return Impression(id = parcel.readString()!!, url = parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<Impression?> = arrayOfNulls(size)
}
