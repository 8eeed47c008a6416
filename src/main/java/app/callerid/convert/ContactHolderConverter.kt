/*
 * Builds a SyncContact from a SyncContactHolder by splitting the holder's display name into name
 * parts, turning its phones and emails into deduplicated string lists, and mapping its matched
 * networks. Phone lists go through PhoneDataConverter and emails through EmailStringConverter
 * before deduplication; only the holder-to-contact direction yields a result.
 */
package app.callerid.convert

import app.contacts.util.PhoneNumbers
import app.sync.model.SyncContact
import com.google.gdata.util.NotImplementedException
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.utils.NamesHelper

class ContactHolderConverter : BidirectionalConverter<SyncContactHolder, SyncContact>() {
    override fun convertFirst(syncContactHolder: SyncContactHolder): SyncContact {
        val contactObject = syncContactHolder.contact

        // The request@ label lets the inner apply, whose receiver is the name result, still reach
        // the SyncContact; each name part is set only when non-null.
        val contactRequestData = SyncContact().apply request@{
            NamesHelper.generateContactName(contactObject.displayName).apply {
                firstName?.also { firstName -> this@request.setFirstName(firstName) }
                lastName?.also { lastName -> this@request.setLastName(lastName) }
                middleName?.also { middleName -> this@request.setMiddleName(middleName) }
            }

            // A null or empty phone list skips setPhones. Otherwise numbers are trimmed, blanks
            // dropped, normalized, and empty results dropped. The HashSet merges duplicates, so "
            // 555 " and "555" count once, and the list follows set order. If every number is
            // dropped, an empty list is still set.
            contactObject.phones
                    ?.takeIf { it.isNotEmpty() }
                    ?.let {
                        PhoneDataConverter().convertFirst(contactObject.phones)
                                .mapNotNull { it.number?.trim()?.takeIf { number -> number.isNotBlank() }?.let { PhoneNumbers.normalize(it, true) }?.takeIf { normalized -> normalized.isNotEmpty() } }
                                .toHashSet()

                    }
                    ?.also { setOfPhones -> setPhones(ArrayList<String>(setOfPhones)) }

            // Emails skip setEmails when null or empty; they are deduplicated but, unlike phones,
            // not trimmed or filtered.
            contactObject.emails
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { EmailStringConverter().convertFirst(contactObject.emails) }
                    ?.toHashSet()
                    ?.also { setOfEmails -> setEmails(ArrayList<String>(setOfEmails)) }

            // Runs unconditionally, so networks is assigned even when the holder has no matched
            // networks.
            networks = MatchConverter().convertFirst(syncContactHolder.matchedNetworks)
        }

        return contactRequestData
    }

    override fun convertSecond(contactObject: SyncContact): SyncContactHolder {
        throw NotImplementedException("")
    }
}
