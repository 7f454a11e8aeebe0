package com.fyber.fairbid

/**
 * Keeps a reference to a [ResumeTask]. When the instance's [PauseSignal2] reports a resume callback,
 * the listener will remove itself from [PauseSignal2] and execute the [ResumeTask].
 */
internal class ResumeOnPauseListener(
    private val resumeTask: ResumeTask
) : PauseListener {
    override fun onPaused(pauseSignal: PauseSignal2) {
        // we only care about being resumed
    }

    /**
     * Removes itself before scheduling, so one registration runs the task once; the task goes to
     * its own executor.
     */
    override fun onResumed(pauseSignal: PauseSignal2) {
        pauseSignal.listeners.remove(this)
        resumeTask.executor.execute(resumeTask.task)
    }
}
