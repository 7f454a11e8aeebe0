/*
 * Holds the app's id and ver strings as a serializable request part.
 */
package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class App(
    val id: String,
    val ver: String,
)
