/*
 * Starts coroutines by passing their intercepted continuation to k.b with Result.success(Unit) as
 * the first value. An exception thrown while starting is given to a completion continuation and
 * then rethrown to the caller.
 */
package app.coroutine

import app.internal.ops.k
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resumeWithException

fun Continuation<Unit>.startCoroutineCatching(fatalCompletion: Continuation<*>) {
    try {
        k.b(intercepted(), Result.success(Unit), null)
    } catch (e: Throwable) {
        // The failure goes to fatalCompletion, not to the continuation being started.
        resumeWithException(fatalCompletion, e)
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null
) = try {
    // createCoroutineUnintercepted only builds the coroutine; it first runs through k.b, which
    // also receives onCancellation.
    k.b(createCoroutineUnintercepted(receiver, completion).intercepted(), Result.success(Unit), onCancellation)
} catch (e: Throwable) {
    resumeWithException(completion, e)
}

private fun <T> resumeWithException(completion: Continuation<T>, e: Throwable) {
    // The completion is resumed before the throw, so both the completion and the caller see the
    // same exception.
    completion.resumeWithException(e)
    throw e
}
