/*
 * Holds one ad verification entry and writes its three strings to a Parcel in the order
 * VerificationCreator reads them back.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class Verification(
    val vendor: String,
    var jsResource: String?,
    var params: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(vendor)
        out.writeString(jsResource)
        out.writeString(params)
    }

    companion object {
        @JvmField
        val CREATOR = VerificationCreator()
    }
}
