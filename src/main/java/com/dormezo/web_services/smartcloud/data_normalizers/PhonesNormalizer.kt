/*
 * Adapts phone normalization to the generic Normalizer contract, which works on Any, by casting to
 * String.
 */
package com.dormezo.web_services.smartcloud.data_normalizers

import app.contacts.util.PhoneNumbers
import app.http.Normalizer

class PhonesNormalizer : Normalizer<Any> {
    /**
     * The cast makes the call resolve to the String overload below rather than back to this one,
     * and a non-String argument throws ClassCastException.
     */
    override fun normalize(obj: Any): Any = this.normalize(obj as String)

    override fun normalizeCollection(collection: Collection<Any>): MutableList<Any> =
        PhoneNumbers.normalizeAll(collection.map { it as String }).toMutableList()

    /**
     * Falls back to the unchanged input when normalization returns null.
     */
    fun normalize(phone: String): String = PhoneNumbers.normalize(phone) ?: phone
}
