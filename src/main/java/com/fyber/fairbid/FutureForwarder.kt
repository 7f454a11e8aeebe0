/*
 * Runnable that waits on a source future and copies its outcome to a target: values are set, while
 * interruption or execution failures become the target's exception.
 */
package com.fyber.fairbid

import com.fyber.fairbid.common.concurrency.AbstractFuture
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.internal.Logger
import java.util.concurrent.ExecutionException

class FutureForwarder(
    private val source: AbstractFuture<Any?>,
    private val target: SettableFuture<Any?>
) : Runnable {

    override fun run() {
        val result = try {
            source.get()
        } catch (e: InterruptedException) {
            target.setException(e)
            return
        } catch (e: ExecutionException) {
            target.setException(e)
            return
        }
        try {
            target.set(result)
        } catch (t: Exception) {
            Logger.debug("found error, passing on")
            // A failure while setting the target is rethrown unchecked so it escapes run.
            throw RuntimeException(t)
        }
    }
}
