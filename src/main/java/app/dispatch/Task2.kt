/*
 * Runnable base holding a mutable submission time and context, defaulting to 0 and l_2.g.
 */
package app.dispatch

import kotlin.PublishedApi
import kotlin.jvm.JvmField
import app.dispatch.i
import app.dispatch.l_2

@PublishedApi
internal abstract class Task2(
    @JvmField var submissionTime: Long,
    @JvmField var taskContext: i
) : Runnable {
    constructor() : this(0, l_2.g)
}
