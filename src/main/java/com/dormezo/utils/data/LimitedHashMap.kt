package com.dormezo.utils.data

/**
 * Map holding at most [maxSize] entries; adding one more drops the oldest inserted entry.
 */
class LimitedHashMap<K, V>(private val maxSize: Int) : LinkedHashMap<K, V>() {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize

    /** Null when the key is absent. */
    fun getValue(key: K): V? = get(key)
}
