/*
 * Stores a suspend block with a g_2 receiver; e calls a() on the collector.
 */
package i9

internal class y_2<T : Any?>(block: suspend g_2<T>.() -> Unit) : a_2<T>() {
    private val a: suspend g_2<T>.() -> Unit = block

    override suspend fun e(collector: g_2<T>) {
        collector.a()
    }
}
