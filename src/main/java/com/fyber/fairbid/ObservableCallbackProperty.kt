/*
 * A Boolean delegated property that starts as false and passes every assigned value to the owner's
 * callback, if one is set, even when the value has not changed.
 */
package com.fyber.fairbid

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ObservableCallbackProperty(val owner: TestSuiteLauncher) : ObservableProperty<Boolean>(false) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        owner.callback?.invoke(newValue)
    }
}
