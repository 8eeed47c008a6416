package com.dormezo.sn_managers.gp

import app.contacts.util.PhoneNumbers
import com.google.api.services.people.v1.model.Person
import java.util.Locale

/** The person's non-blank email addresses, trimmed and lower-cased; null when it has no list. */
val Person.filteredEmailSequence: Sequence<String>?
    get() = emailAddresses?.asSequence()
        ?.mapNotNull { it?.value?.trim()?.lowercase(Locale.ROOT) }
        ?.filter { it.isNotEmpty() }

/** The person's non-blank phone numbers, canonical form first, else normalized; null when it has no list. */
val Person.filteredPhoneSequence: Sequence<String>?
    get() = phoneNumbers?.asSequence()
        ?.mapNotNull { it?.canonicalForm ?: PhoneNumbers.normalize(it?.value?.trim()) }
        ?.filter { it.isNotBlank() }

/** True when both have the same set of filtered emails and the same set of filtered phones. */
fun Person.hasSamePhonesAndEmails(other: Person): Boolean =
    filteredEmailSequence.orEmpty().toSet() == other.filteredEmailSequence.orEmpty().toSet() &&
        filteredPhoneSequence.orEmpty().toSet() == other.filteredPhoneSequence.orEmpty().toSet()
