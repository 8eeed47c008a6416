// probeCoroutineCreated is internal to the standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import f9.b3_2
import f9.i2_2
import app.internal.ops.b0
import app.internal.ops.j0_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Starts the block on the caller's thread without going through a dispatcher and hands the outcome
 * to the continuation returned by probeCoroutineCreated. A value returned at once resumes it here,
 * and an exception from the start resumes it with that exception. On suspension nothing more
 * happens here, because the block resumes it later.
 */
fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    val probeCompletion = probeCoroutineCreated(completion)

    val result: Any? = try {
        val context = completion.context
        // The value j0_2.c returns is handed back to j0_2.a in the finally block, so that pair
        // runs whether the start returns, suspends or throws.
        val oldValue = j0_2.c(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
        } finally {
            j0_2.a(context, oldValue)
        }
    } catch (e: Throwable) {
        return probeCompletion.resumeWithException(e)
    }
    // The unchecked cast relies on the start returning either COROUTINE_SUSPENDED or a value of
    // type T.
    if (result !== COROUTINE_SUSPENDED) probeCompletion.resume(result as T)
}

/**
 * Runs the block with this receiver as its continuation, and an exception thrown by the start is
 * wrapped as f9.b0(e, false) instead of propagating. Suspension passes straight through. Any other
 * result goes through p0, and when p0 yields i2_2.b it is reported as suspension too. An f9.b0
 * from p0 rethrows its a, and anything else is returned through i2_2.h.
 */
fun <T, R> b0<T>.awaitSuspendFunction(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        f9.b0(e, false)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val processed = p0(result)
    if (processed === i2_2.b) {
        return COROUTINE_SUSPENDED
    }
    return when (processed) {
        is f9.b0 -> throw processed.a
        else -> i2_2.h(processed)
    }
}

/**
 * Follows the same steps as awaitSuspendFunction except in the branch where p0 yields an f9.b0.
 */
fun <T, R> b0<T>.awaitResultCancellable(receiver: R, block: suspend R.() -> T): Any? {
    // A failure raised for this very scope is tolerated; any other failure is rethrown
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        f9.b0(e, false)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val processed = p0(result)
    if (processed === i2_2.b) {
        return COROUTINE_SUSPENDED
    }
    return when (processed) {
        is f9.b0 -> {
            val cause = processed.a
            when {
                // A cause that is a b3_2 whose a is this receiver is not thrown. Then, if the raw
                // result was itself an f9.b0, its own a is thrown; otherwise the raw result is
                // returned without going through p0.
                cause !is b3_2 || cause.a !== this -> throw cause
                result is f9.b0 -> throw result.a
                else -> result
            }
        }
        else -> i2_2.h(processed)
    }
}
