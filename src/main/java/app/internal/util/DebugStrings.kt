package app.internal.util

import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/** The object's class name without package. */
val Any.classSimpleName: String get() = this::class.java.simpleName

/** The object's identity hash in hex, to tell instances apart in logs. */
val Any.hexAddress: String get() = Integer.toHexString(System.identityHashCode(this))

/** Hands an exception nobody caught to the context's handler, else to the thread's. */
@OptIn(InternalCoroutinesApi::class)
fun CoroutineContext.handleCoroutineException(exception: Throwable) =
    kotlinx.coroutines.handleCoroutineException(this, exception)
