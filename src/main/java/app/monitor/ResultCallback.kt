/*
 * Single-method callback reporting whether an operation succeeded.
 */
package app.monitor

interface ResultCallback {
    fun onResult(isSuccess: Boolean)
}
