/*
 * Static helpers for Java and Kotlin callers that copy, size, compare, sort and format
 * collections, arrays, maps and sparse arrays. Most accept a null source and treat it as empty,
 * returning early or a default. Several deprecated or duplicate entry points (isEmpty, size,
 * getSize, getOrNull2) delegate to the extensions in CollectionExtensions or to the standard
 * library. The sorting helpers build on each other, with sortMapByValue reusing
 * sortedEntriesByValueDesc. No state is kept between calls.
 */
package app.collections

import android.util.SparseArray
import androidx.collection.LongSparseArray
import kotlin.contracts.ExperimentalContracts

object CollectionUtils {

    @JvmStatic
    fun <T> indexOfOrDefault(array: Array<T>, item: T, defaultIndexIfNotFound: Int): Int {
        var result = 0
        for(indexedItem in array){
            if(indexedItem === item){
                return result
            }
            result++
        }
        return defaultIndexIfNotFound
    }

    @Deprecated("", ReplaceWith("list?.getOrNull(position)"))
    @JvmStatic
    fun <T> getOrNull2(list: List<T>?, position: Int): T? {
        return list?.getOrNull(position)
    }

    @Deprecated("", ReplaceWith("collection.isNullOrEmpty()"))
    @JvmStatic
    @ExperimentalContracts
    fun isEmptyCollection(collection: Collection<*>?): Boolean {
        return collection == null || collection.isEmpty()
    }

    @Deprecated("", ReplaceWith("map.isNullOrEmpty()"))
    @JvmStatic
    @ExperimentalContracts
    fun isEmptyMap(map: Map<*, *>?): Boolean {
        return map == null || map.isEmpty()
    }

    @Deprecated("", ReplaceWith("array.isNullOrEmpty()"))
    @JvmStatic
    @ExperimentalContracts
    fun <T> isEmptyArray(array: Array<T?>?): Boolean {
        return array == null || array.isEmpty()
    }

    @Deprecated("", ReplaceWith("collection.sizeSafe()"))
    @JvmStatic
    @ExperimentalContracts
    fun sizeSafe(collection: Collection<*>?): Int {
        return collection.collectionSize()
    }

    @JvmStatic
    fun <K, V: Comparable<V>>sortedEntriesByValueDesc(map: Map<K, V>): ArrayList<Map.Entry<K, V>> {
        val result = ArrayList(map.entries)
        result.sortWith { one, another -> another.value.compareTo(one.value) }
        return result
    }

    @JvmStatic
    fun <T> moveToFront(array: Array<T>, item: T) {
        for(i in array.indices) {
            if(array[i] === item) {
                val firstItem = array[0]
                array[0] = item
                array[i] = firstItem
                break
            }
        }
    }

    @JvmStatic
    fun formatCollection(collection: Collection<*>?): String {
        if(collection==null){
            return "null"
        }

        return buildString {
            var isFirst = true
            append('{')
            for(item in collection){
                if(isFirst){
                    isFirst=false
                } else{
                    append(',')
                }
                append(item)
            }
            append('}')
        }
    }

    /**
     * Returns dst itself so that calls can be chained.
     */
    fun <T> addAllFromArray(src: Array<T>?, dst: MutableCollection<T>): MutableCollection<T> {
        if(src == null) {
            return dst
        }

        for(item in src) {
            dst.add(item)
        }
        return dst
    }

    /**
     * Keys already in dst are overwritten with src's values, and other dst entries are kept.
     */
    fun <T> copyInto(src: LongSparseArray<T>?, dst: LongSparseArray<T>) {
        if(src == null) {
            return
        }

        for(i in 0 until src.size()) {
            dst.put(src.keyAt(i), src.valueAt(i))
        }
    }

    fun <T: S, S> addAllTo(src: Collection<T>?, dst: MutableCollection<S>) {
        if(src != null) {
            dst.addAll(src)
        }
    }

    fun <T> putAllInto(src: Map<Long, T>?, dst: LongSparseArray<T>) {
        if(src==null){
            return
        }

        src.forEach { (key, value) ->
            dst.put(key, value)
        }
    }

    fun addAllLongs(src: LongArray?, dst: MutableCollection<Long>) {
        if(src == null) {
            return
        }
        src.forEach(dst::add)
    }

    // Same size and every item of list1 is contained in list2; order is ignored
    fun <T> hasSameElements(list1: List<T>?, list2: List<T>?): Boolean {
        // Duplicates are not counted: [a, a, b] and [a, b, b] match, since the sizes are equal and
        // each item of list1 appears in list2.
        if(list1 === list2) {
            return true
        }
        if(list1.collectionSize() != list2.collectionSize()){
            return false
        }
        if(list1 == null || list1.isEmpty()) {
            return true
        }
        list1.forEach { item ->
            if(!list2!!.contains(item)){
                return false
            }
        }
        return true
    }

    /**
     * Keys are dropped, and values come in ascending key order; null input gives null rather than
     * an empty list.
     */
    fun <T> valuesToList(sparseArray: SparseArray<T>?): ArrayList<T>? {
        if(sparseArray == null) {
            return null
        }
        val size = sparseArray.size()
        val result = ArrayList<T>(size)
        for(i in 0 until size) {
            result.add(sparseArray.valueAt(i))
        }
        return result
    }

    /**
     * Aliases kept for Java callers; each one delegates to the null-tolerant extension.
     */
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()

    @JvmStatic
    fun isEmpty(array: LongArray?): Boolean = array == null || array.isEmpty()

    @JvmStatic
    fun isEmptyOrNull(collection: Collection<*>?): Boolean = collection.isNullOrEmpty()

    @JvmStatic
    fun size(collection: Collection<*>?): Int = collection.collectionSize()

    @JvmStatic
    fun getSize(collection: Collection<*>?): Int = collection.collectionSize()

    @JvmStatic
    fun addAll(src: LongArray?, dst: MutableCollection<Long>) {
        src?.forEach { dst.add(it) }
    }

    @JvmStatic
    fun <T> addAll(src: Array<T>?, dst: MutableCollection<T>) {
        src?.forEach { dst.add(it) }
    }

    /** dst must hold at least src.size items. */
    @JvmStatic
    fun copyToArray(src: Collection<Long>, dst: LongArray) {
        var i = 0
        for (item in src) {
            dst[i++] = item
        }
    }

    @JvmStatic
    fun <T> getOrNull(list: List<T>?, position: Int): T? = list?.getOrNull(position)

    @JvmStatic
    fun <T> hasCommonElement(one: Collection<T>?, another: Collection<T>?): Boolean {
        if (one.isNullOrEmpty() || another.isNullOrEmpty()) {
            return false
        }
        return one.any { it in another }
    }

    /** Entries come out with the highest value first. */
    @JvmStatic
    fun <K, V : Comparable<V>> sortMapByValue(map: Map<K, V>): LinkedHashMap<K, V> {
        // LinkedHashMap keeps the insertion order of the sorted entries, so iterating the result
        // follows that order.
        val result = LinkedHashMap<K, V>(map.size)
        for (entry in sortedEntriesByValueDesc(map)) {
            result[entry.key] = entry.value
        }
        return result
    }
}
