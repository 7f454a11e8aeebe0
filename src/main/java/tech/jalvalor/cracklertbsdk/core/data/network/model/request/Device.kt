package tech.jalvalor.cracklertbsdk.core.data.network.model.request

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/** OpenRTB device object (DeviceInfoCollector fills it). */
@Keep
@Serializable
data class Device(
    val geo: Geo,
    val dnt: Int,
    val lmt: Int,
    val ua: String,
    val devicetype: Int,
    val make: String,
    val model: String,
    val os: String,
    val osv: String,
    val hwv: String,
    val h: Int,
    val w: Int,
    val ppi: Int,
    val pxratio: Float,
    val js: Int,
    val language: String,
    val carrier: String,
    val mccmnc: String,
    var connectionType: Int,
    val ifa: String,
    val sha1: String,
    val md5: String,
    val ext: DeviceExtensions,
    var crackleId: String,
)
