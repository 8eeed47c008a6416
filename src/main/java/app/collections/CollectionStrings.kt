package app.collections

import java.util.EnumSet

/**
 * Null elements print as "null", e.g. [a,null] gives "{a,null}".
 */
fun Collection<*>.toDebugString(): String {
    return CollectionUtils.formatCollection(this)
}

/**
 * Collects the [Enum.name] of each element into a [HashSet].
 */
fun EnumSet<*>.enumNames(): HashSet<String> {
    val result = HashSet<String>(size)
    forEach { element ->
        result.add(element.name)
    }
    return result
}
