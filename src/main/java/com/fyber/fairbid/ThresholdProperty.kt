/*
 * A Long delegate starting at -1 that accepts only its first value above placementShow's
 * startTimeMillis.
 */
package com.fyber.fairbid

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ThresholdProperty(
    private val placementShow: PlacementShow
) : ObservableProperty<Long>(-1L) {
    override fun beforeChange(property: KProperty<*>, oldValue: Long, newValue: Long): Boolean =
        newValue > placementShow.startTimeMillis && oldValue == -1L
}
