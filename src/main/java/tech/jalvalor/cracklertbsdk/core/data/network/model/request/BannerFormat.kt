/*
 * One serializable width and height pair, used in Banner's format list.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class BannerFormat(
    val width: Int,
    val height: Int,
)
