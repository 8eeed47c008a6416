package app.dispatch

import f9.i0_2
import app.internal.ops.n_2
import app.dispatch.l_2

internal object DefaultDispatcher : SchedulerDispatcher(
    corePoolSize = l_2.c,
    maxPoolSize = l_2.d,
    idleWorkerKeepAliveNs = l_2.e,
    schedulerName = l_2.a
) {
    /**
     * Always throws: this object is shared process-wide, so closing it is refused.
     */
    override fun close() {
        throw UnsupportedOperationException("Dispatchers.Default cannot be closed")
    }

    override fun limitedParallelism(parallelism: Int): i0_2 {
        n_2.a(parallelism)
        /*
         * Optimization: all limited views to >=core parallelism
         * are the same shared Dispatchers.Default itself,
         * so we can avoid management of these views
         */
        if (parallelism >= l_2.c) return this
        // Lower parallelism gets a view built by the superclass.
        return super.limitedParallelism(parallelism)
    }

    override fun toString(): String = "Dispatchers.Default"
}
