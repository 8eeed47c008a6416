package com.dormezo.utils

import android.os.SystemClock
import android.util.LruCache

/**
 * An LRU cache of at most maxSize entries whose entries expire timeoutMillis after being put.
 */
class TimedLruCache<K : Any, V : Any>(maxSize: Int, private val timeoutMillis: Long) {
    private class Entry<V>(val value: V, val putTime: Long)

    private val cache = LruCache<K, Entry<V>>(maxSize)

    @Synchronized
    fun putWithTimeout(key: K, value: V) {
        cache.put(key, Entry(value, SystemClock.elapsedRealtime()))
    }

    /**
     * Null when missing or expired.
     */
    @Synchronized
    operator fun get(key: K): V? {
        val entry = cache.get(key) ?: return null
        if (SystemClock.elapsedRealtime() - entry.putTime > timeoutMillis) {
            cache.remove(key)
            return null
        }
        return entry.value
    }

    @Synchronized
    fun remove(key: K) {
        cache.remove(key)
    }
}
