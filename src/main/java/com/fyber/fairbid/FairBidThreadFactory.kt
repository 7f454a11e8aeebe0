/*
 * Supplies threads named FairBidThreadPool-0, FairBidThreadPool-1 and so on, because
 * getAndIncrement returns the old count. The atomic counter keeps names distinct when several
 * threads ask for new threads at once.
 */
package com.fyber.fairbid

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Creates threads named with an increasing counter
 */
internal class FairBidThreadFactory : ThreadFactory {
    private val threadCounter = AtomicInteger()

    override fun newThread(r: Runnable): Thread {
        return Thread(r, "FairBidThreadPool-" + threadCounter.getAndIncrement())
    }
}
