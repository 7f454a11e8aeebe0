package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** One error report, as ErrorReporter collects it and ErrorLogUploader sends it. */
@Serializable
@Keep
data class AdErrorLog(
    val errorMessage: String = "",
    val errorCode: String = "",
    val packageName: String = "",
    val sdkVersion: String = "",
    val type: String = "",
    val sspId: String = "",
    val appKey: String = "",
    val requestBody: String = "",
    val requestHeaders: String = "",
    val requestParams: String = "",
    val requestEndpoint: String = ""
)
