/*
 * Forwards dispatch and yield dispatch to DefaultDispatcher.dispatchTask with the fixed context
 * l_2.h, setting tailDispatch only for yield; limitedParallelism returns itself once parallelism
 * reaches l_2.d.
 */
package app.dispatch

import f9.i0_2
import app.internal.ops.n_2
import kotlin.coroutines.CoroutineContext
import app.dispatch.l_2

private object DispatcherWrapper : i0_2() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        DefaultDispatcher.dispatchTask(block, l_2.h, false)
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        DefaultDispatcher.dispatchTask(block, l_2.h, true)
    }

    override fun limitedParallelism(parallelism: Int): i0_2 {
        n_2.a(parallelism)
        if (parallelism >= l_2.d) return this
        return super.limitedParallelism(parallelism)
    }
}
