package tech.jalvalor.core_sdk.core

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** The ad-unit config the server returns (AppDataRepository.fetchAndSaveApiConfig): settings as text, and the ad-unit entries (b). */
@Serializable
@Keep
data class AdConfigResponse(
    val a: String = "",
    val b: List<AdConfigEntry> = emptyList(),
    val c: String = "",
    val d: String = "",
    val e: String = "",
    val f: String = "",
    val g: String = "",
    val h: String = "",
    val i: String = "",
    val j: String = "",
    val k: String = "",
    val l: String = "",
    val m: String = "",
    val n: String = "",
    val o: String = "",
    val p: String = "",
    val q: String = "",
    val r: String = "",
    val s: String = "",
    val t: String = "",
    val u: String = "",
    val v: String = "",
    val w: String = "",
    val x: String = "",
    val y: String = "",
    val z: String = ""
)
