package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import java.util.Collections
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each instance gets its own timestamp and source, and its item list is synchronized.
 */
@Serializable
@Keep
internal data class RequestPayload(
    @SerialName("a") var timestamp: Long = System.currentTimeMillis(),
    @SerialName("b") var items: MutableList<AdUnit> = Collections.synchronizedList(mutableListOf()),
    @SerialName("c") var name: String = "",
    @SerialName("d") val source: String = AppDataRepository.generateRandomString()
)
