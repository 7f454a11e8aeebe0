/*
 * Logs how long a measured step took once it ends, as a small tree with start, end, duration and
 * thread entries. The caller fills the start time and start thread through shared Ref holders.
 * logDuration writes the end values into its own Refs, so the caller can read them afterwards.
 * Nothing is recorded or logged while benchmark logging is off.
 */
package com.fyber.fairbid

import com.fyber.fairbid.internal.Logger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlin.jvm.internal.Ref

class ExecutionTimer(
    val endTime: Ref.LongRef,
    val endThread: Ref.ObjectRef<Thread?>,
    val description: String,
    val startTime: Ref.LongRef,
    val startThread: Ref.ObjectRef<Thread?>
) {

    fun logDuration() {
        if (BenchmarkUtils.enabledLogsForExecutionTime) {
            endTime.element = System.currentTimeMillis()
            endThread.element = Thread.currentThread()

            // The duration is the plain difference in milliseconds: a start of 1000 and an end of
            // 1250 render as 250ms.
            val startStamp = startTime.element
            val endStamp = endTime.element
            val startThreadValue = startThread.element
            val endThreadValue = endThread.element

            val node = LogTreeNode(
                description,
                listOf(
                    LogTreeNode("Start time: - " + BenchmarkUtils.formatTimestamp(startStamp), emptyList()),
                    LogTreeNode("End time: - " + BenchmarkUtils.formatTimestamp(endStamp), emptyList()),
                    LogTreeNode(
                        "Duration - " + (endStamp - startStamp).toDuration(DurationUnit.MILLISECONDS),
                        emptyList()
                    ),
                    LogTreeNode("Start thread - " + startThreadValue?.name, emptyList()),
                    LogTreeNode("End thread - " + endThreadValue?.name, emptyList())
                )
            )

            Logger.debug(node.render())
        }
    }
}
