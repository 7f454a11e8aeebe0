/*
 * A delegated-property observer that clears the PlacementsHandler's two network-model caches after
 * every assignment of the observed Placements. This happens even when the new value equals the old
 * one.
 */
package com.fyber.fairbid

import com.fyber.fairbid.sdk.placements.PlacementsHandler
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlacementsHandlerObserver(val placementsHandler: PlacementsHandler, value: Placements?) : ObservableProperty<Placements?>(value) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Placements?,
        newValue: Placements?
    ) {
        placementsHandler.allNetworkModelsCache = null
        placementsHandler.networkModelsByNameCache = null
    }
}
