/*
 * A serializable banner slot with one width and height plus a list of BannerFormat sizes.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Banner(
    val width: Int,
    val height: Int,
    val format: List<BannerFormat>,
)
