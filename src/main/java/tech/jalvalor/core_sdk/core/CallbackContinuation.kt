/*
 * Holds resume state for AdIdProvider.getAdId: each resume stores the result, sets the sign bit of
 * label, and calls getAdId again with itself.
 */
package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CallbackContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.label = this.label or Int.MIN_VALUE
        return AdIdProvider.getAdId(null, this)
    }
}
