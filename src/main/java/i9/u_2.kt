/*
 * Combines z_2 and g_2 for T, re-declares suspend emit and adds d, a and b.
 */
package i9

interface u_2<T : Any?> : z_2<T>, g_2<T> {
    override suspend fun emit(value: T)

    fun d()

    fun a(value: T): Boolean

    fun b(): j0_2<Int>
}
