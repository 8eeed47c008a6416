/*
 * Wraps a Runnable as a Task2; run executes the block, then calls the task context's a in a
 * finally block, even when the block throws.
 */
package app.dispatch

import f9.q0_2
import kotlin.jvm.JvmField
import app.dispatch.i

internal class RunnableTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: i
) : Task2(submissionTime, taskContext) {

    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.a()
        }
    }

    override fun toString(): String =
        "Task[${q0_2.a(block)}@${q0_2.b(block)}, $submissionTime, $taskContext]"
}
