/*
 * Rebuilds a Verification from a Parcel. A null vendor makes the non-null assertion throw.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

class VerificationCreator : Parcelable.Creator<Verification> {
    override fun createFromParcel(parcel: Parcel) =
        Verification(parcel.readString()!!, parcel.readString(), parcel.readString())

    override fun newArray(size: Int): Array<Verification?> = arrayOfNulls(size)
}
