package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** OpenRTB user object. */
@Keep
@Serializable
data class User(
    val id: String,
    var consent: String,
)
