/*
 * Holds the request parts shared by every bid request. device, app and deviceExtensions are
 * lateinit and throw if read before assignment.
 */
package tech.jalvalor.cracklertbsdk.core.domain.manager

import java.util.UUID
import tech.jalvalor.cracklertbsdk.CrackleRtbSdk
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Device
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.DeviceExtensions
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Regulation
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.User

internal object RequestContext {

    lateinit var device: Device
    val user: User = User(UUID.randomUUID().toString(), "")
    /**
     * Reads coppa once, when this object is first used. Later changes are not reflected.
     */
    val regulation: Regulation =
        Regulation(coppa = CrackleRtbSdk.coppa.get(), gdpr = 0, usPrivacy = "", gpp = "")
    lateinit var app: App

    lateinit var deviceExtensions: DeviceExtensions

}
