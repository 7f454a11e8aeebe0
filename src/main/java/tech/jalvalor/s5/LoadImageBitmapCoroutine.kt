/*
 * Downloads an image from a URL string, decodes it to a Bitmap and sets it on an ImageView on the
 * main thread, reporting failures instead of throwing them.
 */
package tech.jalvalor.s5

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tech.jalvalor.core_sdk.core.AdController

internal suspend fun loadImageBitmapCoroutine(
    selectedCreative: String,
    imageView: ImageView
) {
    try {
        // The read runs on the caller's dispatcher, and use closes the stream even if decoding
        // throws.
        val image = URL(selectedCreative).openStream().use { BitmapFactory.decodeStream(it) }
        withContext(Dispatchers.Main) {
            try {
                // This has its own catch, so a failure while setting the view is reported
                // separately from download errors.
                imageView.setImageBitmap(image)
            } catch (exception: Throwable) {
                AdController.reportSspException(
                    exception.stackTraceToString(),
                    "ssp=s12&core=1.1.6&av=1.1.6.0"
                )
            }
        }
    } catch (exception: Throwable) {
        AdController.reportSspException(
            exception.stackTraceToString(),
            "ssp=s12&core=1.1.6&av=1.1.6.0"
        )
    }
}
