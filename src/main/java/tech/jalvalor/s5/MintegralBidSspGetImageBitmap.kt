/*
 * Downloads an image from a URL and shows it in an ImageView, reporting any failure instead of
 * throwing it.
 */
package tech.jalvalor.s5

import android.graphics.BitmapFactory
import android.widget.ImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.core_sdk.core.AdController
import java.net.URL

internal suspend fun getImageBitmap(
    url: String,
    imageView: ImageView,
) {
    runCatching {
        // Decode the image from the URL into a Bitmap
        val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        // The download and decode run on the caller's dispatcher, but the view is touched only on
        // the main thread. A failure there is reported on its own.
        withContext(Dispatchers.Main) {
            runCatching {
                // Set the Bitmap to the ImageView
                imageView.setImageBitmap(bitmap)
            }.onFailure {
                AdController.reportSspException(
                    it.stackTraceToString(),
                    "ssp=s5&core=1.1.6&av=1.1.6.0",
                )
            }
        }
    }.onFailure {
        AdController.reportSspException(
            it.stackTraceToString(),
            "ssp=s5&core=1.1.6&av=1.1.6.0",
        )
    }
}
