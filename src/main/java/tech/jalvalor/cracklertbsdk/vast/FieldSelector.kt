/*
 * Returns a media file's bitrate when the object is called as a function.
 */
package tech.jalvalor.cracklertbsdk.vast

internal object FieldSelector {

    operator fun invoke(mediaFile: MediaFile) = mediaFile.bitrate
}
