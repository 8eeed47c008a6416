package app.internal.ops

import app.internal.util.handleCoroutineException
import kotlin.coroutines.CoroutineContext

/**
 * Callback invoked with an element that could not be delivered.
 */
internal typealias OnUndeliveredElement<E> = Function1<E, Unit>

/**
 * Returns a handler that calls [callUndeliveredElement] for [element], whatever cause it is given.
 */
internal fun <E> createHandler(onUndeliveredElement: OnUndeliveredElement<E>, element: E, context: CoroutineContext) =
    { _: Throwable -> callUndeliveredElement(onUndeliveredElement, element, context) }

/**
 * Runs the handler for an element that was not delivered. A failure in the handler goes to the
 * context's exception handling, not to the caller.
 */
internal fun <E> callUndeliveredElement(
    onUndeliveredElement: OnUndeliveredElement<E>,
    element: E,
    context: CoroutineContext
) {
    callUndeliveredElementCatching(onUndeliveredElement, element)?.let {
        // undelivered element handler crashed. Report it as un-handled exception
        context.handleCoroutineException(it)
    }
}

/**
 * Returns null when the handler succeeds. Otherwise it returns an exception carrying the failure.
 * Passing the earlier result back in lets several failures collect in one exception.
 */
internal fun <E> callUndeliveredElementCatching(
    onUndeliveredElement: OnUndeliveredElement<E>,
    element: E,
    undeliveredElementException: UndeliveredException? = null
): UndeliveredException? {
    try {
        onUndeliveredElement(element)
    } catch (t: Throwable) {
        // undelivered element handler crashed
        return undeliveredElementException.let { previous ->
            // wrap the failure in a new exception unless an earlier one, not caused by it, collects it as suppressed
            if (previous == null || previous.cause === t) {
                UndeliveredException("Exception in undelivered element handler for $element", t)
            } else {
                previous.apply { addSuppressed(t) }
            }
        }
    }
    // On success the given exception, possibly null, is returned unchanged.
    return undeliveredElementException
}
