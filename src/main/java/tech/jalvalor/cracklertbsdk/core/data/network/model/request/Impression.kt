package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** OpenRTB imp object: one ad slot, its banner sizes (none for full-screen), tag and floor. */
@Keep
@Serializable
data class Impression(
    val id: String,
    val banner: Banner?,
    val tagId: String,
    val bidFloor: Double,
    val bidFloorCur: String,
    val ext: String,
)
