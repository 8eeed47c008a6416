/*
 * Base class for operations applied via perform; toString prints the class name and hex address.
 */
package app.internal.ops

import app.internal.util.classSimpleName
import app.internal.util.hexAddress

public abstract class AtomicOp {
    override fun toString(): String = "$classSimpleName@$hexAddress"

    public abstract fun perform(affected: Any?): Any?
}
