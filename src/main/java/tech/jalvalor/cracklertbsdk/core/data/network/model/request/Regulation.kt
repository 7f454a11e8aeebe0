package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** OpenRTB regs object. */
@Keep
@Serializable
data class Regulation(
    val coppa: Int,
    var gdpr: Int,
    var usPrivacy: String,
    var gpp: String,
)
