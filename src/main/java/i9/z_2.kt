/*
 * Narrows f_2 so that collect on a z_2 never returns normally, as its return type is Nothing.
 */
package i9

interface z_2<out T : Any?> : f_2<T> {
    override suspend fun collect(collector: g_2<T>): Nothing
}
