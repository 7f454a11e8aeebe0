/*
 * Pairs a synchronized map of any keys to nullable flags with an atomic flag that starts true.
 */
package tech.jalvalor.core_sdk.core

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

internal data class ActivityAdView(
    val adViewMap: MutableMap<Any, Boolean?> = Collections.synchronizedMap(mutableMapOf()),
    val isFirstTime: AtomicBoolean = AtomicBoolean(true)
)
