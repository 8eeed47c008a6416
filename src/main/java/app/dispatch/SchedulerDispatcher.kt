/*
 * Holds one scheduler built from the constructor's pool sizes, keep-alive and name. dispatch,
 * dispatchYield and dispatchTask all forward the block to that scheduler's f, and only
 * dispatchYield sets tailDispatch. n exposes the same scheduler as an Executor.
 */
package app.dispatch

import f9.o1_2
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import app.dispatch.a_2
import app.dispatch.i

internal open class SchedulerDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleWorkerKeepAliveNs: Long,
    private val schedulerName: String
) : o1_2() {
    private var scheduler = createScheduler()

    override fun n(): Executor = scheduler

    override fun dispatch(context: CoroutineContext, block: Runnable) = scheduler.f(block)

    override fun dispatchYield(context: CoroutineContext, block: Runnable) =
        scheduler.f(block, tailDispatch = true)

    private fun createScheduler() =
        a_2(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    fun dispatchTask(block: Runnable, context: i, tailDispatch: Boolean) {
        scheduler.f(block, context, tailDispatch)
    }
}
