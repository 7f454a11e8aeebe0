/*
 * Adapts an Android Handler to TaskScheduler.DelayedRunner by forwarding postDelayed to that
 * handler.
 */
package com.ironsource

import android.os.Handler

fun Handler.toDelayedRunner() = object : TaskScheduler.DelayedRunner {
    override fun postDelayed(runnable: Runnable, delayInMs: Long) {
        this@toDelayedRunner.postDelayed(runnable, delayInMs)
    }
}
