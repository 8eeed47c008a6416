/*
 * Contract for returning a normalized value, or normalized values of a collection.
 */
package app.http

interface Normalizer<T> {

    fun normalize(obj: T): T

    fun normalizeCollection(collection: Collection<T>): MutableList<T>

}
