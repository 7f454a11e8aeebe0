package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** One RTB error report (BidManager.logError), sent to the logger endpoint. */
@Keep
@Serializable
data class ErrorLog(
    val bidId: String,
    val packageName: String,
    val errorMessage: String,
    val errorType: String,
)
