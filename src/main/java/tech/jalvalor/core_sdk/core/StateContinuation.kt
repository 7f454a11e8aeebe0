/*
 * Resumes AppDataRepository.getAdUnits for its owner: invokeSuspend saves the incoming result,
 * sets the sign bit of label while keeping its low bits, and calls getAdUnits again passing
 * itself.
 */
package tech.jalvalor.core_sdk.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

    class StateContinuation(
        private val owner: AppDataRepository,
        completion: Continuation<Any?>?
    ) : ContinuationImpl(completion) {
        var result: Any? = null
        var label = 0

        override fun invokeSuspend(result: Any?): Any? {
            this.result = result
            this.label = this.label or Int.MIN_VALUE
            return owner.getAdUnits(this)
        }
    }
