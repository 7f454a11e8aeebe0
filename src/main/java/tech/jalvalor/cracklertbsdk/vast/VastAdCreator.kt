/*
 * Rebuilds a VastAd from a Parcel by reading in a fixed order that must match the writer. The
 * order is four strings, the counted impressions, the error URLs, a nested Linear, the counted
 * icons and companions, another string, the click tracking URLs, and then an optional verification
 * list. Each list is preceded by an int count that sets how many items its loop reads. Fields that
 * are asserted non-null throw NullPointerException when a null is read.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Vast ad creator that handles reading VastAd object from a Parcel.
 */
class VastAdCreator : Parcelable.Creator<VastAd> {
    override fun createFromParcel(parcel: Parcel): VastAd {
        val adId = parcel.readString()
        val adSystem = parcel.readString()
        val vastURL = parcel.readString()
        val adTitle = parcel.readString()

        val impressionsSize = parcel.readInt()
        val impressions = ArrayList<Impression>(impressionsSize)

        for (i in 0 until impressionsSize) {
            // Nested items are read with VastAd's class loader so that their creator can be
            // located, and a null entry throws.
            impressions.add(parcel.readParcelable(VastAd::class.java.classLoader)!!)
        }

        val errorTrackingUrls = parcel.createStringArrayList()
        val linear = parcel.readParcelable<Linear>(VastAd::class.java.classLoader)

        val iconSize = parcel.readInt()
        val icons = ArrayList<Icon>(iconSize)

        for (i in 0 until iconSize) {
            icons.add(parcel.readParcelable(VastAd::class.java.classLoader)!!)
        }

        val companionSize = parcel.readInt()
        val companions = ArrayList<CompanionAd>(companionSize)

        for (i in 0 until companionSize) {
            companions.add(parcel.readParcelable(VastAd::class.java.classLoader)!!)
        }

        val businessId = parcel.readString()
        val clickThroughTrackingUrl = parcel.createStringArrayList()

        // A zero flag means the list was null. Any other value is followed by a count and then the
        // items, for example 1, 2, item, item.
        val verifications = if (parcel.readInt() == 0) { // for null
            null
        } else {
            val verificationsSize = parcel.readInt()
            val verifications = ArrayList<Verification>(verificationsSize)

            for (i in 0 until verificationsSize) {
                verifications.add(parcel.readParcelable(VastAd::class.java.classLoader)!!)
            }

            verifications
        }

        // Only vastURL, linear and businessId can stay null. businessId becomes the
        // clickThroughUrl.
        return VastAd(
            id = adId!!,
            adSystem = adSystem!!,
            vastURL = vastURL,
            adTitle = adTitle!!,
            impressions = impressions,
            errorUrl = errorTrackingUrls!!,
            linear = linear,
            icons = icons,
            companionAds = companions,
            clickThroughUrl = businessId,
            clickTrackingUrls = clickThroughTrackingUrl!!,
            adVerificationUrls = verifications,
        )
    }

    override fun newArray(size: Int): Array<VastAd?> = arrayOfNulls(size)

}
