@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tech.jalvalor.core_sdk.core

/**
 * Resumption frame for AppDataRepository.updateValues. It keeps the last result and re-enters that
 * method with this frame.
 */
internal class SuspendContinuation2(
    private val owner: AppDataRepository,
    completion: kotlin.coroutines.Continuation<Any?>?
) : kotlin.coroutines.jvm.internal.ContinuationImpl(completion) {
    var result: Any? = null

    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // High bit tells the state machine that it is being resumed
        this.label = this.label or Integer.MIN_VALUE
        return owner.updateValues(this)
    }
}
