/*
 * Holds one native ad in a form shared by the rendering code. It carries the SDK-specific ad
 * object typed as Any, the name CrackleMaxNativeAdView uses to look up its SSP, and optional
 * assets that default to null when a source lacks them.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import androidx.annotation.Keep

@Keep
data class CrackleNativeAd(
    val ad: Any,
    val name: String,
    val adLoader: Any? = null,
    val headline: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val starRating: Double? = null,
    val store: String? = null,
    val advertiser: String? = null,
    val iconUri: Uri? = null,
    val iconDrawable: Drawable? = null,
    val mainImageUri: Uri? = null,
    val mainImageDrawable: Drawable? = null,
    val media: View? = null,
    val optionsView: View? = null,
    val isVideoContent: Boolean? = null
)
