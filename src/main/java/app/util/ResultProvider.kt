package app.util

/**
 * Interface for a class that provides a result.
 *
 * @param T The type of the result.
 */
interface ResultProvider<out T : Any?> {
    /**
     * T is covariant, so a ResultProvider<String> can be used as a ResultProvider<Any?>.
     */
    val result: T
}
