/*
 * Stores a resumed result for AppDataRepository.getData and calls getData again, passing this
 * object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of the suspending [AppDataRepository.getData]. */
@Suppress("UNCHECKED_CAST")
internal class RepositorySuspendContinuation(
    val owner: AppDataRepository, continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    /**
     * This class neither reads nor writes this field itself.
     */
    var value: Any? = null
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set and the low bits are kept: label 1 becomes -2147483647.
        this.label = label or Int.MIN_VALUE
        return (owner::getData as (Continuation<Any?>) -> Any?).invoke(this)
    }
}
