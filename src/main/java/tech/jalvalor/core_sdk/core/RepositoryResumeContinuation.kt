/*
 * Stores a resumed result for AppDataRepository.updateData and re-enters it with this object as
 * the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation of the suspending [AppDataRepository.updateData]. */
@Suppress("UNCHECKED_CAST")
class RepositoryResumeContinuation(
    val owner: AppDataRepository, continuation: Continuation<*>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    var result: Result<Any?> = Result.success(null)
    var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit keeps the low bits; for example, label 2 becomes Int.MIN_VALUE or
        // 2, which is -2147483646.
        this.label = label or Int.MIN_VALUE
        return (owner::updateData as (Continuation<Any?>) -> Any?).invoke(this)
    }
}
