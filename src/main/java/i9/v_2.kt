/*
 * Extends j0_2 and u_2 with a writable value and compareAndSet.
 */
package i9

interface v_2<T : Any?> : j0_2<T>, u_2<T> {
    override var value: T

    fun compareAndSet(expect: T, update: T): Boolean
}
