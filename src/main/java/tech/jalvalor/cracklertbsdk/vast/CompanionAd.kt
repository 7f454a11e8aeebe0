/*
 * Holds one companion ad: its size, MIME type, static, iframe or HTML resource, and its click and
 * event tracking URLs. It is Parcelable so it can pass through a Parcel. writeToParcel sets the
 * field order that CompanionAdCreator reads back, so the two must change together. equals and
 * hashCode compare every field, so two ads with the same content are equal.
 */
package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

class CompanionAd(
    val id: String,
    val width: String,
    val height: String,
    var mimeType: String,
    var staticResourceUrl: String?,
    var clickThroughUrl: String?,
    val clickTrackingUrls: MutableList<String>,
    var iFrameResource: String?,
    var htmlResource: String?,
    var trackingEvents: Map<String, List<String>>?
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // Strings are written in declaration order, and the nullable ones may be written as
            // null.
            writeString(id)
            writeString(width)
            writeString(height)
            writeString(mimeType)
            writeString(staticResourceUrl)
            writeString(clickThroughUrl)
            writeStringList(clickTrackingUrls)
            writeString(iFrameResource)
            writeString(htmlResource)
            // trackingEvents is written as a presence flag (0 for null, 1 otherwise), then the
            // entry count, then each key followed by its URL list. An empty map writes 1 and then
            // 0.
            trackingEvents.let { events ->
                if(events == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(events.size)
                    events.forEach { (k, v) ->
                        writeString(k)
                        writeStringList(v)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CompanionAd> = CompanionAdCreator()
    }

    /**
     * Uses the same fields as equals, with null nullable fields adding 0, so it stays consistent
     * with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + mimeType.hashCode()
        result = 31 * result + (staticResourceUrl?.hashCode() ?: 0)
        result = 31 * result + (clickThroughUrl?.hashCode() ?: 0)
        result = 31 * result + clickTrackingUrls.hashCode()
        result = 31 * result + (iFrameResource?.hashCode() ?: 0)
        result = 31 * result + (htmlResource?.hashCode() ?: 0)
        result = 31 * result + (trackingEvents?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompanionAd) return false

        if (id != other.id) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (mimeType != other.mimeType) return false
        if (staticResourceUrl != other.staticResourceUrl) return false
        if (clickThroughUrl != other.clickThroughUrl) return false
        if (clickTrackingUrls != other.clickTrackingUrls) return false
        if (iFrameResource != other.iFrameResource) return false
        if (htmlResource != other.htmlResource) return false
        if (trackingEvents != other.trackingEvents) return false

        return true
    }

    override fun toString(): String =
        "CompanionAd(id=$id, width=$width, height=$height, mimeType=$mimeType, " +
                "staticResourceUrl=$staticResourceUrl, clickThroughUrl=$clickThroughUrl, " +
                "clickTrackingUrls=$clickTrackingUrls, iFrameResource=$iFrameResource, " +
                "htmlResource=$htmlResource, trackingEvents=$trackingEvents)"
}
