/*
 * Packs everything one ad-view load needs into a no-argument task, so a caller can hold or
 * schedule it and run it later. Running it hands the request to AdRequestLoader.selectAndLoadSsp
 * together with the onDone and onFail callbacks.
 */
package tech.jalvalor.core_sdk.ads

import tech.jalvalor.core_sdk.core.AdFormat2

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import tech.jalvalor.core_sdk.core.AdErrors
import tech.jalvalor.core_sdk.core.AdMetadata
import tech.jalvalor.core_sdk.core.AdUnitInfo
import tech.jalvalor.core_sdk.listener.CrackleAdViewAdListener
import tech.jalvalor.core_sdk.ssp.SSP

internal class AdViewCreateTask(
    private val context: Context,
    private val adSources: List<AdFormat2>,
    private val adRequest: AdUnitInfo,
    private val placementId: String,
    private val listener: CrackleAdViewAdListener?,
    private val price: Double,
    private val onDone: () -> Unit,
    private val onFail: () -> Unit,
    private val requestIndex: Int,
) : () -> Unit {

    override fun invoke() {
        AdRequestLoader.selectAndLoadSsp(
            context,
            adSources,
            adRequest,
            placementId,
            listener,
            price,
            false,
            AtomicBoolean(false),
            onDone,
            onFail,
            0,
            0,
            AdMetadata(),
            false,
            AdErrors.internalError,
            requestIndex,
        )
    }
}
