package app.internal.ops

import kotlin.jvm.JvmField

// Wraps a reference to a node that has been removed.
internal class RemovedRef(@JvmField val ref: Node) {
    /**
     * Printed as Removed[...] so the wrapper is told apart from the plain node in output.
     */
    override fun toString() =
        "Removed[$ref]"
}
