package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** The in-house config the server returns (AppDataRepository.saveInHouseApiData): fetch intervals (a) and the ads (b). */
@Serializable
@Keep
data class InHouseApiResponse(
    val a: String = "",
    val b: List<InHouseAdEntry> = emptyList()
)
