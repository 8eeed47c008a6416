package com.dormezo.web_services.smartcloud.data_normalizers

import app.contacts.util.PhoneNumbers
import app.http.Normalizer

class PhonesNormalizer : Normalizer {
    /**
     * Any non-String input throws ClassCastException here.
     */
    override fun normalize(o: Any): Any = this.normalize(o as String)

    /**
     * Whole collections go straight to PhoneNumbers.
     */
    override fun normalizeCollection(phones: Collection<*>): List<*> = PhoneNumbers.normalizeAll(phones)

    fun normalize(phone: String): String = PhoneNumbers.normalize(phone)
}
