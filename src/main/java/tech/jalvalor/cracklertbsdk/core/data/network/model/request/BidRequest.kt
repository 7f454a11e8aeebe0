/*
 * The top-level serializable request nests Device, User, App, Impression and Regulation objects
 * alongside the omidFlag, omidVersion, cur and tMax scalar fields.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class BidRequest(
    val device: Device,
    val user: User,
    val app: App,
    val imp: Impression,
    val regs: Regulation,
    val omidFlag : Boolean,
    val omidVersion : String,
    val cur: String,
    val tMax: Int,
)
