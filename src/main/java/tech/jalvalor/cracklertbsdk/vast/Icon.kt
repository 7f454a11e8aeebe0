package tech.jalvalor.cracklertbsdk.vast

import android.os.Parcel
import android.os.Parcelable

/**
 * Creates a new Icon
 *
 * @property program                Name of the program or tool which triggers the icon
 * @property width                  Width of the icon image
 * @property height                 Height of the icon image
 * @property xPosition              Horizontal position of the icon image within the player
 * @property yPosition              Vertical position of the icon image within the player
 * @property staticResourceUrl      URL of the static resource for the icon
 * @property mimeType               Mime type of the static resource
 * @property clickTrackingUrls      URLs tracking clicks on the icon
 * @property clickThroughUrl        URL opened when the icon is clicked
 */
data class Icon(val program: String, val width: String, val height: String, val xPosition: String, val yPosition: String,
                var staticResourceUrl: String?, var mimeType: String, val clickTrackingUrls: MutableList<String>, var clickThroughUrl: String?) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order below is the parcel layout, and whatever reads an Icon back must follow it
     * field for field. Both nullable URLs go through writeString, which accepts null.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(program)
        writeString(width)
        writeString(height)
        writeString(xPosition)
        writeString(yPosition)
        writeString(staticResourceUrl)
        writeString(mimeType)
        // The list is written with its own count, so the next field's position depends on its
        // length.
        writeStringList(clickTrackingUrls)
        writeString(clickThroughUrl)
    }

    companion object {
        @JvmField
        val CREATOR = IconCreator()
    }
}
