/*
 * Holds one parsed VAST ad and flattens it into an Android Parcel for VastAdCreator to rebuild.
 * The write order in writeToParcel is the format itself, so any reader must take values back in
 * the same sequence.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

data class VastAd(
    val id: String,
    val adSystem: String,
    val vastURL: String?,
    val adTitle: String,
    val impressions: MutableList<Impression>,
    val errorUrl: MutableList<String>,
    val linear: Linear?,
    var icons: List<Icon>,
    var companionAds: List<CompanionAd>,
    var clickThroughUrl: String?,
    val clickTrackingUrls: MutableList<String>,
    var adVerificationUrls: List<Verification>?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(adSystem)
        out.writeString(vastURL)
        out.writeString(adTitle)
        // Each Parcelable list is written as its size followed by every item, which tells the
        // reader how many items to read back.
        out.writeInt(impressions.size)

        for (p in impressions) out.writeParcelable(p, flags)

        out.writeStringList(errorUrl)
        out.writeParcelable(linear, flags)
        out.writeInt(icons.size)

        for (icon in icons) out.writeParcelable(icon, flags)

        out.writeInt(companionAds.size)

        for (companionAd in companionAds) {
            out.writeParcelable(companionAd, flags)
        }

        out.writeString(clickThroughUrl)
        out.writeStringList(clickTrackingUrls)

        // A 1 or 0 flag marks whether the nullable verification list is present. With two entries,
        // the tail is 1, 2, then both items; a null list writes only 0.
        adVerificationUrls?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            for (p in it) {
                out.writeParcelable(p, flags)
            }
            return@writeToParcel
        }

        out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = VastAdCreator()
    }
}
