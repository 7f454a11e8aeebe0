/*
 * Rebuilds a Linear from a Parcel in the order Linear.writeToParcel writes it: the duration, the
 * counted media files, the skip offset, and then the counted tracking-event entries. Each count
 * that is read sets how many items the next loop reads, so a wrong count shifts every later read.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Linear creator that handles reading Linear object from a Parcel.
 */
class LinearCreator : Parcelable.Creator<Linear> {
    override fun createFromParcel(parcel: Parcel): Linear {
        val duration = parcel.readString()
        val mediaFileListSize = parcel.readInt()
        val mediaFiles = ArrayList<MediaFile>(mediaFileListSize)

        for (i in 0 until mediaFileListSize) {
            // Media files are read inline with MediaFile's creator, because Linear writes them
            // directly and not as wrapped parcelables.
            mediaFiles.add(MediaFile.CREATOR.createFromParcel(parcel))
        }

        val skipOffset = parcel.readInt()

        val trackingEventsListSize = parcel.readInt()
        // entries are stored as read, without null checks
        val trackingEvents = LinkedHashMap<String?, List<String>?>(trackingEventsListSize)

        for (i in 0 until trackingEventsListSize) {
            // The key is read before its list, matching the write order.
            trackingEvents[parcel.readString()] = parcel.createStringArrayList()
        }

        return Linear(
            duration = duration!!,
            mediaFiles = mediaFiles,
            skipOffset = skipOffset,
            trackingEvents = trackingEvents as MutableMap<String, MutableList<String>>,
        )
    }

    override fun newArray(size: Int): Array<Linear?> = arrayOfNulls(size)

}
