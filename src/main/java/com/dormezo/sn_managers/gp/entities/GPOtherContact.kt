/*
 * Holds the name fields, email values and phone values of a People API person in a Serializable
 * form so that they can be cached. createFromPerson reads only the first name entry and drops
 * emails or phones that have no value. toPerson rebuilds a Person from these fields, with no
 * resource name set.
 */
package com.dormezo.sn_managers.gp.entities

import com.google.api.services.people.v1.model.EmailAddress
import com.google.api.services.people.v1.model.Name
import com.google.api.services.people.v1.model.Person
import com.google.api.services.people.v1.model.PhoneNumber
import java.io.Serializable

/**
 * The basic fields (name, emails, phones) of a Google "other contact", kept in the cache; People
 * API objects themselves are not Serializable.
 */
data class GPOtherContact(
    val resourceName: String,
    val displayName: String?,
    val givenName: String?,
    val middleName: String?,
    val familyName: String?,
    val emails: List<String>?,
    val phoneNumbers: List<String>?
) : Serializable {

    /** A Person holding the same name, emails and phones, without a resource name. */
    fun toPerson(): Person {
        val person = Person()
        // Adds a name entry only when a display, given or family name is set; a middle name on its
        // own is not enough and is lost.
        if (displayName != null || givenName != null || familyName != null) {
            person.names = listOf(
                Name().setDisplayName(displayName).setGivenName(givenName)
                    .setMiddleName(middleName).setFamilyName(familyName)
            )
        }
        emails?.let { list -> person.emailAddresses = list.map { EmailAddress().setValue(it) } }
        phoneNumbers?.let { list -> person.phoneNumbers = list.map { PhoneNumber().setValue(it) } }
        return person
    }

    companion object {
        private const val serialVersionUID = 1L

        @JvmStatic
        fun createFromPerson(person: Person): GPOtherContact {
            val name = person.names?.firstOrNull()
            // Empty lists become null, so a person whose emails all lack a value ends up with
            // emails null, and toPerson then leaves emailAddresses unset.
            return GPOtherContact(
                person.resourceName,
                name?.displayName,
                name?.givenName,
                name?.middleName,
                name?.familyName,
                person.emailAddresses?.mapNotNull { it.value }?.takeIf { it.isNotEmpty() }?.let { ArrayList(it) },
                person.phoneNumbers?.mapNotNull { it.value }?.takeIf { it.isNotEmpty() }?.let { ArrayList(it) }
            )
        }
    }
}
