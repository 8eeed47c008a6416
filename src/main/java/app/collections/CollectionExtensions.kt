/*
 * Null-tolerant size and emptiness checks, plus small helpers for maps, int arrays and sparse
 * arrays, each a standalone extension with no shared state.
 */
package app.collections

import android.os.Build
import androidx.collection.LongSparseArray

/**
 * Walks entries by index from 0 up to the size read when the iterator is made, yielding (key,
 * value) pairs in the array's ascending key order.
 */
fun <T> LongSparseArray<T>.asPairIterator(): Iterator<Pair<Long, T>> {
    var i = 0
    val size = size()
    return object : Iterator<Pair<Long, T>> {
        override fun hasNext(): Boolean {
            return i < size
        }

        override fun next(): Pair<Long, T> {
            // The postfix i++ is evaluated after keyAt(i) has read the index, so both calls use
            // the same entry before it advances.
            return Pair(keyAt(i), valueAt(i++))
        }
    }
}

/**
 * A key mapped to null also yields the default, unlike Map.getOrDefault, which returns the stored
 * null.
 */
fun <K, V> Map<K, V>.getOrDefault(key: K, defaultValue: V): V {
    return get(key) ?: defaultValue
}

fun Collection<*>?.isCollectionEmpty(): Boolean {
    return this?.isEmpty() ?: true
}

fun Sequence<*>?.isSequenceEmpty(): Boolean {
    return this == null || !iterator().hasNext()
}

fun IntArray?.isIntArrayEmpty(): Boolean {
    return this?.isEmpty() ?: true
}

fun <KeyType, ValueType> MutableMap<KeyType, ValueType>.putIfAbsentCompat(key : KeyType, value: ValueType) : ValueType? {
    // Map.putIfAbsent only exists from API 24 (N), so older versions emulate it: a key mapped to
    // null counts as absent and is overwritten, and the previous value (null or existing) is
    // returned.
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        this.putIfAbsent(key, value)
    } else{
        val previousValue = this[key]
        if(previousValue == null) {
            this.put(key, value)
        }
        previousValue
    }
}

/**
 * Returns true if any key removed a non-null value; e.g. keys [a, b] with only a present gives
 * true, and the || result keeps it true once set.
 */
fun <K, V> HashMap<K, V>.removeAllKeys(keys: Iterable<K>): Boolean {
    var result = false
    keys.forEach { key ->
        if(remove(key) != null || result){
            result = true
        }
    }
    return result
}

fun Collection<*>?.collectionSize(): Int {
    return this?.size ?: 0
}

fun Map<*, *>?.mapSize(): Int {
    return this?.size ?: 0
}

fun Array<*>?.arraySize(): Int {
    return this?.size ?: 0
}

/**
 * Both indices must be in bounds, and i == j leaves the array unchanged.
 */
fun IntArray.swapElements(i: Int, j: Int) {
    val tempValue = this[i]
    this[i] = this[j]
    this[j] = tempValue
}
