/*
 * Wraps a z_2 by delegation and stores the given job; c passes this wrapper, with its context,
 * capacity and overflow arguments, to b0.e.
 */
package i9

import f9.z1_2
import j9.p_2
import kotlin.coroutines.CoroutineContext

internal class w_2<T : Any?>(flow: z_2<T>, job: z1_2?) : z_2<T> by flow, p_2<T> {
    private val a: z1_2? = job

    override fun c(context: CoroutineContext, capacity: Int, onBufferOverflow: h9.a_2): f_2<T> {
        return b0.e(this, context, capacity, onBufferOverflow)
    }
}
