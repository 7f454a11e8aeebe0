/*
 * Keeps a process-wide seconds counter in a state flow, also exposed as LiveData; start launches a
 * ticking coroutine and stop cancels it without resetting the count.
 */
package one.cricket.app.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

object MySingletonTimer {
    @JvmStatic
    val stateFlow = MutableStateFlow(0L)  // Hot flow
    val liveData: LiveData<Long> = stateFlow.asLiveData() // Convert to LiveData

    private var job: Job? = null

    fun start() {
        // Guards against two loops incrementing the counter at once.
        if (job?.isActive == true) return // already running
        job = CoroutineScope(Dispatchers.Default).launch {
            // Resumes from the last value: stopping at 5 then restarting makes the next tick 6.
            var count = stateFlow.value
            while (isActive) {
                delay(1000)
                count++
                Log.debug("xxRunning", count.toString())
                stateFlow.value = count
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
