package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** OpenRTB geo object: the country and the UTC offset in minutes. */
@Keep
@Serializable
data class Geo(
    val country: String,
    val utcoffset: Int,
)
