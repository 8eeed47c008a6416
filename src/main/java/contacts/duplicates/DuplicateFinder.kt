/*
 * Finds likely duplicate device contacts and writes merge or split decisions back to the Android
 * contacts provider. findDuplicates runs a fixed pipeline over at most 500 contacts. It buckets
 * contacts by name initials and seeds one Group per named contact. It then widens groups by
 * absorbing other groups that share a phone number, a similar email, or an email whose local part
 * resembles a display name, and finally drops contained groups and splits groups holding a
 * keep-separate pair. Each stage narrows its costly similarity checks with a character-keyed index
 * built just before it, and all stages add to one shared progress field. The finished result is
 * cached in lastGroups, which joinGroup and splitGroup prune by group id before writing
 * aggregation exceptions.
 */
package contacts.duplicates

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import app.contacts.lookup.ContactUriCache
import app.contacts.util.NonDigitPattern
import app.prefs.AppPreferences
import app.util.StringUtils2
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.App
import com.dormezo.utils.NamesHelper
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.min
import logging.Logger

/**
 * Singleton state: progress and lastGroups are plain fields with no locking, shared by every
 * caller of findDuplicates, joinGroup and splitGroup.
 */
object DuplicateFinder {

    /**
     * Running progress from 0 to 1. Each stage adds its per-item delta and clamps what it reports
     * at its own milestone. findDuplicates overwrites the value with fixed milestones between
     * stages, so rounding in the deltas does not carry into the next stage.
     */
    private var progress = 0f
    /**
     * Result of the last run that reached the end. It stays null until then and is not cleared
     * when a later run is cancelled.
     */
    private var lastGroups: MutableSet<Group>? = null

    /**
     * Returns null for an empty list or when cancelled after the first stage; a cancel after a
     * later stage returns the groups built so far. The listener's return value is read only here,
     * at each milestone.
     */
    @WorkerThread
    fun findDuplicates(contactsList: List<SyncDeviceContact>, progressListener: ProgressListener?): Set<Group>? {
        if (contactsList.isEmpty()) return null

        // Only the first 500 entries take part, which bounds the per-bucket pairwise comparisons.
        // With 800 contacts, entries 500 to 799 never appear in any group.
        val contactsListCap: List<SyncDeviceContact> = contactsList.subList(0, min(contactsList.size, 500))

        val firstLetterToContactMap = indexByName(contactsListCap, progressListener)
        progress = .1f
        if (progressListener?.onProgress(progress) == true) return null

        val contactsGroups = groupByName(contactsListCap, firstLetterToContactMap, progressListener)
        progress = .25f
        if (progressListener?.onProgress(progress) == true) return contactsGroups

        // Phone matching starts from the name groups. A contact with a null display name has no
        // group, so it drops out of every later stage.
        val phonesMapByLastDigit = indexByPhone(contactsGroups, progressListener)
        val groupsByPhone = matchByPhone(contactsGroups, phonesMapByLastDigit, progressListener)
        progress = .5f
        if (progressListener?.onProgress(progress) == true) return groupsByPhone

        // The email index is built once from the phone-stage groups and reused by both email
        // stages. It holds Group references, so contacts absorbed in matchByEmail are visible to
        // matchByNameToEmail through the same objects, but the letter keys are not recomputed.
        val groupsMapByFirstLetter = indexByEmail(groupsByPhone)
        val groupsByEmail = matchByEmail(groupsByPhone, groupsMapByFirstLetter, progressListener)
        progress = .75f
        if (progressListener?.onProgress(progress) == true) return groupsByEmail

        val groupsByEmailToName = matchByNameToEmail(groupsByEmail, groupsMapByFirstLetter, progressListener)
        progress = .95f
        if (progressListener?.onProgress(progress) == true) return groupsByEmailToName

        // Matching leaves overlapping groups, since every named contact seeds its own group and
        // absorb copies contacts without removing the source. This pass removes groups fully
        // contained in another before splitting.
        val finalGroups = removeSubsumedGroups(groupsByEmailToName)
        val keepSeparatePairs = loadKeepSeparatePairs()
        // Keep-separate pairs are read fresh from the provider after all matching, so earlier
        // stages may join contacts that this step then pulls apart again.
        val resultGroups = splitKeepSeparate(finalGroups, keepSeparatePairs, progressListener)
        progress = 1f
        if (progressListener?.onProgress(progress) == true) return finalGroups

        lastGroups = resultGroups
        // Reset only on a completed run, so the next call starts from zero.
        progress = 0f
        // Stores how many result groups were found; joinGroup and splitGroup each lower it by one
        // when their writes go through.
        AppPreferences.duplicateGroupsNumber = resultGroups.size
        return resultGroups
    }

    /**
     * For each group not already marked, marks every other group whose contacts it contains. {A,
     * B, C} removes {A, B}. Of two groups both holding {A, B}, the one visited first marks the
     * other, and the marked one is then skipped, so exactly one survives.
     */
    private fun removeSubsumedGroups(groups: Set<Group>): Set<Group> {
        val toRemove = HashSet<Group>()
        val result = HashSet<Group>()
        for (group in groups) {
            // Skipping marked groups keeps a removed twin from marking the group that removed it,
            // which would drop both copies of an identical set.
            if (toRemove.contains(group)) continue
            for (other in groups) {
                if (group.getId() != other.getId() && group.includes(other)) {
                    toRemove.add(other)
                }
            }
        }
        for (group in groups) {
            if (!toRemove.contains(group)) {
                result.add(group)
            }
        }
        return result
    }

    /**
     * Reads every keep-separate aggregation exception and turns its two raw contact ids into
     * aggregate contact ids. This costs one query plus two per row. A null cursor yields an empty
     * list, and a raw id with no RawContacts row maps to 0.
     */
    private fun loadKeepSeparatePairs(): List<Pair<Long, Long>> {
        val pairs = ArrayList<Pair<Long, Long>>()
        val resolver = App.appContext().contentResolver
        val cursor = resolver.query(
            ContactsContract.AggregationExceptions.CONTENT_URI,
            arrayOf(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, ContactsContract.AggregationExceptions.RAW_CONTACT_ID2),
            ContactsContract.AggregationExceptions.TYPE + "=?",
            arrayOf(ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE.toString()),
            null,
        ) ?: return pairs
        cursor.use {
            while (cursor.moveToNext()) {
                val rawId1 = cursor.getLong(cursor.getColumnIndex(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1))
                val rawId2 = cursor.getLong(cursor.getColumnIndex(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2))

                // Resolve raw IDs to contact IDs
                val contactId1 = resolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    arrayOf(ContactsContract.RawContacts.CONTACT_ID),
                    ContactsContract.RawContacts._ID + "=?",
                    arrayOf(rawId1.toString()),
                    null,
                )?.use { c ->
                    if (c.moveToNext()) c.getLong(c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)) else 0L
                } ?: 0L
                val contactId2 = resolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    arrayOf(ContactsContract.RawContacts.CONTACT_ID),
                    ContactsContract.RawContacts._ID + "=?",
                    arrayOf(rawId2.toString()),
                    null,
                )?.use { c ->
                    if (c.moveToNext()) c.getLong(c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)) else 0L
                } ?: 0L
                pairs.add(Pair(contactId1, contactId2))
            }
        }
        return pairs
    }

    /**
     * Groups with fewer than two contacts are dropped. A group holding both ends of a
     * keep-separate pair is handled by size. With three or more contacts it is replaced by two
     * copies, one without each end, and both copies are checked again recursively. With exactly
     * two contacts it is dropped. Example: {A, B, C} with pair (A, B) becomes {A, C} and {B, C},
     * and each is kept if no other pair applies.
     */
    private fun splitKeepSeparate(
        groups: Set<Group>,
        keepSeparatePairs: List<Pair<Long, Long>>,
        progressListener: ProgressListener?,
    ): MutableSet<Group> {
        val result = HashSet<Group>()
        // Each pair check adds delta, so a full pass adds up to 0.1 per pair, and the report is
        // clamped at 1. An empty set gives an infinite delta, but the loop body never runs.
        val delta = .1f / groups.size
        for (group in groups) {
            if (group.getContactCount() < 2) continue
            var keepSeparate = false
            for (pair in keepSeparatePairs) {
                val contactA = group.findContact(pair.first)
                val contactB = group.findContact(pair.second)
                if (contactA != null && contactB != null) {
                    if (group.getContactCount() >= 3) {
                        // Split: try removing contactB first
                        val groupA = Group(group.getContacts())
                        groupA.removeContact(contactB)
                        val groupB = Group(group.getContacts())
                        groupB.removeContact(contactA)
                        // Recursively apply to sub-groups
                        val subGroups = HashSet<Group>()
                        subGroups.add(groupA)
                        subGroups.add(groupB)
                        // Each recursion level has one contact fewer. Copies that shrink to two
                        // contacts are either kept or dropped by the size-two branch, so the
                        // recursion ends.
                        result.addAll(splitKeepSeparate(subGroups, keepSeparatePairs, progressListener))
                        keepSeparate = true
                        // Stops checking further pairs for this group, because the recursive call
                        // already applies all pairs to both copies.
                        break
                    }
                    // With exactly two contacts that must stay apart, the group is marked and
                    // never added to result, but the loop still runs over the remaining pairs.
                    keepSeparate = true
                }
                progress += delta
                progressListener?.onProgress(min(progress, 1f))
            }
            if (!keepSeparate) {
                result.add(group)
            }
        }
        return result
    }

    /**
     * Absorbs another group when a contact's display name is close to the local part of an email
     * in that group, with getDiff below 0.19 counting as a match. Candidates come from the email
     * index under the first letters of this group's first and last names. For example, a name
     * starting with J is compared only against groups holding an email whose first kept character
     * is j. Only contacts whose parsed last name is non-empty are tried.
     */
    private fun matchByNameToEmail(
        groups: Set<Group>,
        groupsMapByFirstLetterMail: HashMap<Char, MutableSet<Group>>,
        progressListener: ProgressListener?,
    ): Set<Group> {
        val result = HashSet<Group>()
        // Absorbed groups are recorded here and skipped when reached later. A group absorbed after
        // it was already visited stays in result, and removeSubsumedGroups then handles the
        // containment.
        val deleted = HashSet<Group>()
        val emailSplitChars = hashSetOf('.', '_', '-')

        // Adds up to 0.2 over the 0.75 milestone, reported no higher than 0.95.
        val delta = (.2 / groups.size).toFloat()

        for (group in groups) {
            if (deleted.contains(group)) continue

            // Candidates are collected before any absorption in this iteration, so contacts gained
            // from absorbed groups add no new candidates for this group.
            val sameFirstLetterGroups = HashSet<Group>()
            for (contact in group.getContacts()) {
                val contactName = NamesHelper.generateContactName(contact.displayName)
                if (!TextUtils.isEmpty(contactName.firstName)) {
                    groupsMapByFirstLetterMail[Character.toLowerCase(contactName.firstName!![0])]?.let { set -> sameFirstLetterGroups.addAll(set) }
                }
                if (!TextUtils.isEmpty(contactName.lastName)) {
                    groupsMapByFirstLetterMail[Character.toLowerCase(contactName.lastName!![0])]?.let { set -> sameFirstLetterGroups.addAll(set) }
                }
            }

            for (otherGroup in sameFirstLetterGroups) {
                // Groups compare by id, so this skips only the group itself, not another group
                // with the same contacts.
                if (group == otherGroup) continue

                for (contact in group.getContacts()) {
                    if (contact.displayName.isNullOrEmpty()) continue
                    val lastName = NamesHelper.generateContactName(contact.displayName).lastName
                    if (lastName.isNullOrEmpty()) continue

                    var foundMatch = false
                    for (otherContact in otherGroup.getContacts()) {
                        for (email in otherContact.allEmails) {
                            if (email.isEmpty()) continue

                            // Extract local part: "john.doe@example.com" → "john.doe"
                            val atIndex = email.indexOf('@')
                            val localPart = if (atIndex >= 0) email.substring(0, atIndex) else email
                            // Replace separators with spaces for fuzzy name comparison: "john.doe" → "john doe"
                            val emailAsName = StringUtils2.replaceChars(localPart, emailSplitChars, " ", true)

                            if (NamesHelper.getDiff(contact.displayName, emailAsName) < .19f) {
                                Logger.logError("duplicate by nameToEmail:${group.getId()}-${otherGroup.getId()}")
                                // absorb adds to the set that the contact loop above is iterating.
                                // The breaks that follow leave that loop at once, so iteration
                                // never resumes on the changed set; the next candidate group is
                                // then checked.
                                group.absorb(otherGroup)
                                deleted.add(otherGroup)
                                foundMatch = true
                                break
                            }
                        }
                        if (foundMatch) break
                    }
                    if (foundMatch) break
                }
            }

            result.add(group)
            progress += delta
            progressListener?.onProgress(min(progress, .95f))
        }

        return result
    }

    /**
     * Absorbs another group when any email of a contact there is within getDiff 0.2 of any email
     * of a contact in this group. Candidates are the groups indexed under the first letter of a
     * first or last name in this group, which limits the email-to-email comparisons. Absorbed
     * groups are not skipped here, so both the absorbing and the absorbed group stay in the
     * result.
     */
    private fun matchByEmail(
        groups: Set<Group>,
        groupsMapByFirstLetterMail: HashMap<Char, MutableSet<Group>>,
        progressListener: ProgressListener?,
    ): Set<Group> {
        val result = HashSet<Group>()

        // Adds up to 0.25 over the 0.5 milestone, reported no higher than 0.75.
        val delta = (.25f / groups.size)

        for (group in groups) {

            val sameFirstLetterGroups = HashSet<Group>()
            for (contact in group.getContacts()) {
                val contactName = NamesHelper.generateContactName(contact.displayName)
                if (!TextUtils.isEmpty(contactName.firstName)) {
                    groupsMapByFirstLetterMail[Character.toLowerCase(contactName.firstName!![0])]?.let { set -> sameFirstLetterGroups.addAll(set) }
                }
                if (!TextUtils.isEmpty(contactName.lastName)) {
                    groupsMapByFirstLetterMail[Character.toLowerCase(contactName.lastName!![0])]?.let { set -> sameFirstLetterGroups.addAll(set) }
                }
            }

            for (otherGroup in sameFirstLetterGroups) {
                if (group == otherGroup) continue

                for (contact in group.getContacts()) {
                    var breakOutLoops = false
                    for (otherContact in otherGroup.getContacts()) {
                        val allEmails = contact.allEmails
                        val allOtherEmails = otherContact.allEmails
                        // Pairs where either contact has no emails skip the nested comparison.
                        if (allEmails.isNotEmpty() && allOtherEmails.isNotEmpty()) {
                            for (email in allEmails) {
                                for (otherMail in allOtherEmails) {
                                    if (NamesHelper.getDiff(email, otherMail) < .2f) {
                                        Logger.logError("duplicate by email:" + group.getId() + "-" + otherGroup.getId())
                                        group.absorb(otherGroup)
                                        // breakOutLoops exits every loop over this group's
                                        // contacts, so the set just enlarged by absorb is not
                                        // iterated further.
                                        breakOutLoops = true
                                        break
                                    }
                                }
                                if (breakOutLoops) break
                            }
                        }
                        if (breakOutLoops) break
                    }
                    if (breakOutLoops) break
                }
            }

            result.add(group)
            progress += delta
            progressListener?.onProgress(min(progress, .75f))
        }

        return result
    }

    /**
     * Maps the lowercased first character left after StringUtils2.replaceNonLetters with an empty
     * replacement to every group holding that email. A group lands under several keys when its
     * emails start with different characters. Emails that leave nothing after the replacement are
     * not indexed.
     */
    private fun indexByEmail(groups: Set<Group>): HashMap<Char, MutableSet<Group>> {
        val result = HashMap<Char, MutableSet<Group>>()

        for (group in groups) {
            for (contact in group.getContacts()) {
                for (mail in contact.allEmails) {
                    if (mail.isEmpty()) continue
                    val firstLetterOfName = StringUtils2.replaceNonLetters(mail, "", false)
                    if (firstLetterOfName.isEmpty()) continue

                    val firstChar = Character.toLowerCase(firstLetterOfName[0])
                    result.getOrPut(firstChar) { HashSet() }.add(group)
                }
            }
        }

        return result
    }

    /**
     * Buckets groups by the last character left after removing every match of
     * NonDigitPattern.nonDigitRegex from each phone. matchByPhone then calls
     * PhoneNumberUtils.compare only between groups sharing that character. Phones that leave
     * nothing after the removal are not indexed.
     */
    private fun indexByPhone(
        groups: Set<Group>,
        progressListener: ProgressListener?,
    ): HashMap<Char, MutableSet<Group>> {
        val result = HashMap<Char, MutableSet<Group>>()

        // Adds up to 0.15 over the 0.25 milestone, reported no higher than 0.4.
        val delta = (.15 / groups.size).toFloat()

        for (group in groups) {
            for (contact in group.getContacts()) {
                if (contact.allPhonesNotNormalized.isEmpty()) continue
                for (phone in contact.allPhonesNotNormalized) {
                    if (phone.isEmpty()) continue
                    val conatctDigits = NonDigitPattern.nonDigitRegex.replace(phone, "")
                    if (conatctDigits.isEmpty()) continue

                    val lastDigit = conatctDigits[conatctDigits.length - 1]
                    result.getOrPut(lastDigit) { HashSet() }.add(group)
                }
            }
            progress += delta
            progressListener?.onProgress(min(progress, .4f))
        }

        return result
    }

    /**
     * Seeds one new Group per contact with a non-null display name. It adds every candidate
     * sharing a first- or last-name initial whose getDiff from that name is at most 0.2. Groups
     * overlap: if A and B match, A's group holds {A, B} and B's group holds {B, A}, and both stay
     * until removeSubsumedGroups keeps one.
     */
    private fun groupByName(
        inputContactsListCap: List<SyncDeviceContact>,
        firstLetterToContactMap: HashMap<Char, MutableSet<SyncDeviceContact>>,
        progressListener: ProgressListener?,
    ): Set<Group> {
        val contactsGroups = HashSet<Group>()
        val delta = (.15 / inputContactsListCap.size).toFloat()

        for (inputContact in inputContactsListCap) {
            // An empty but non-null name still gets a singleton group.
            val inputDisplayName = inputContact.displayName ?: continue

            val newGroup = Group(inputContact)
            contactsGroups.add(newGroup)

            val contactsWithSimilarName = HashSet<SyncDeviceContact>()
            val contactName = NamesHelper.generateContactName(inputDisplayName)
            if (!TextUtils.isEmpty(contactName.firstName)) {
                // The lookup key is the lowercased raw first character, while indexByName keys by
                // the first character left after replaceNonLetters. The two coincide when the
                // replacement keeps the name's first character.
                firstLetterToContactMap[Character.toLowerCase(contactName.firstName!![0])]?.let { set ->
                    contactsWithSimilarName.addAll(set)
                }
            }
            if (!TextUtils.isEmpty(contactName.lastName)) {
                firstLetterToContactMap[Character.toLowerCase(contactName.lastName!![0])]?.let { set ->
                    contactsWithSimilarName.addAll(set)
                }
            }

            if (!contactsWithSimilarName.isEmpty()) {
                for (similarContact in contactsWithSimilarName) {
                    // Skips the contact itself, which sits in its own initial bucket.
                    if (similarContact == inputContact) continue
                    // The threshold is inclusive here (<= 0.2), unlike the strict comparisons in
                    // the email stages.
                    if (NamesHelper.getDiff(inputDisplayName, similarContact.displayName) <= .2f) {
                        newGroup.addContact(similarContact)
                    }
                }
            }

            progress += delta
            progressListener?.onProgress(min(progress, .25f))
        }

        return contactsGroups
    }

    /**
     * Maps the lowercased first character left after StringUtils2.replaceNonLetters of each first
     * and last name to the contacts carrying it, so a contact sits under up to two keys. Contacts
     * with a null or empty display name are not indexed.
     */
    private fun indexByName(
        inputContactsListCap: List<SyncDeviceContact>,
        progressListener: ProgressListener?,
    ): HashMap<Char, MutableSet<SyncDeviceContact>> {
        val firstLetterToContactMap = HashMap<Char, MutableSet<SyncDeviceContact>>()

        // The list is non-empty here because findDuplicates returns early on empty input, so the
        // division is by at least 1. The 0.1 is spread over all contacts.
        val delta = (.1 / inputContactsListCap.size).toFloat()
        for (contact in inputContactsListCap) {
            val displayName = contact.displayName
            if (displayName.isNullOrEmpty()) continue

            val contactName = NamesHelper.generateContactName(contact.displayName)
            if (!TextUtils.isEmpty(contactName.firstName)) {
                val firstLetterOfName = StringUtils2.replaceNonLetters(contactName.firstName!!, "", false)
                if (firstLetterOfName.length > 0) {
                    val firstChar = Character.toLowerCase(firstLetterOfName[0])
                    firstLetterToContactMap.getOrPut(firstChar) { HashSet() }.add(contact)
                }
            }

            if (!TextUtils.isEmpty(contactName.lastName)) {
                val firstLetterOfName = StringUtils2.replaceNonLetters(contactName.lastName!!, "", false)
                if (firstLetterOfName.length > 0) {
                    val firstChar = Character.toLowerCase(firstLetterOfName[0])
                    firstLetterToContactMap.getOrPut(firstChar) { HashSet() }.add(contact)
                }
            }
            progress += delta
            progressListener?.onProgress(min(progress, .1f))
        }
        return firstLetterToContactMap
    }

    /**
     * For each group, gathers candidates from the buckets of its own phones' last characters. It
     * absorbs a candidate as soon as a contact there has a number that PhoneNumberUtils.compare
     * reports equal to one in this group. Absorbed groups are not removed, so both stay in the
     * result.
     */
    private fun matchByPhone(
        groups: Set<Group>,
        phonesMapByLastDigit: HashMap<Char, MutableSet<Group>>,
        progressListener: ProgressListener?,
    ): Set<Group> {
        val result = HashSet<Group>()

        // Adds up to 0.1 over the phone index's share, reported no higher than the 0.5 milestone.
        val delta = (.1 / groups.size).toFloat()

        for (group in groups) {

            val sameLastDigitGroups = HashSet<Group>()

            for (contact in group.getContacts()) {
                for (phone in contact.allPhonesNotNormalized) {
                    if (phone.isEmpty()) continue

                    val phoneDigits = NonDigitPattern.nonDigitRegex.replace(phone, "")
                    if (phoneDigits.isEmpty()) continue
                    val lastDigit = phoneDigits[phoneDigits.length - 1]
                    // A group with no usable phone gets no candidates and passes through
                    // unchanged.
                    phonesMapByLastDigit[lastDigit]?.let { set -> sameLastDigitGroups.addAll(set) }
                }
            }

            groupLoop@ for (otherGroup in sameLastDigitGroups) {
                if (group == otherGroup) continue
                for (contact in group.getContacts()) {
                    for (otherContact in otherGroup.getContacts()) {
                        val phones = contact.allPhonesNotNormalized
                        val otherPhones = otherContact.allPhonesNotNormalized
                        if (phones.isEmpty() || otherPhones.isEmpty()) continue

                        var compare = false
                        outer@ for (phone in phones) {
                            for (otherPhone in otherPhones) {
                                compare = PhoneNumberUtils.compare(App.appContext(), phone, otherPhone)
                                // compare keeps its last value, so after the loops it is true only
                                // when break@outer fired on a match.
                                if (compare) break@outer
                            }
                        }
                        if (compare) {
                            Logger.logError("duplicate by phones:" + group.getId() + "-" + otherGroup.getId())
                            group.absorb(otherGroup)
                            // Jumping to the next candidate leaves the loops over this group's
                            // contacts, which absorb just changed. Later candidates are checked
                            // against the enlarged group.
                            continue@groupLoop
                        }
                    }
                }
            }

            result.add(group)
            progress += delta
            progressListener?.onProgress(min(progress, .5f))
        }

        return result
    }

    /**
     * Returns the mutable set from the last completed run, or null; joinGroup and splitGroup edit
     * the same set.
     */
    fun getLastGroups(): Set<Group>? = lastGroups

    /**
     * Merges the contacts into one aggregate by writing keep-together exceptions. Each exception
     * links the first raw contact of one resolved contact with a raw contact of another. Returns
     * false for fewer than two contacts, when no raw contacts are found, or when the batch throws.
     * The group is removed from lastGroups in every case after the size check, and the stored
     * duplicate count drops by one only on success.
     */
    @WorkerThread
    fun joinGroup(context: Context, contacts: Collection<SyncDeviceContact>, groupId: Long): Boolean {
        if (contacts.size < 2) return false
        lastGroups?.removeAll { it.getId() == groupId }

        val rawIdsGroupedByContactId = HashMap<String, MutableList<Long>>()
        for (contact in contacts) {
            // Prefers the _ID read through the lookup URI from ContactUriCache and falls back to
            // contact.id when no URI or row is found. In the fallback, a null id throws a
            // NullPointerException and a non-numeric id a NumberFormatException.
            var androidContactId = -1L
            val contactUri = ContactUriCache.lookupContactUri(context, contact.getContactKey(), contact.id)
            if (contactUri != null) {
                val cursor = context.contentResolver.query(contactUri, arrayOf(ContactsContract.Contacts._ID), null, null, null)
                cursor?.use {
                    if (cursor.moveToNext()) {
                        androidContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    }
                }
            }
            if (androidContactId == -1L) {
                androidContactId = contact.id!!.toLong()
            }
            // Collects every raw contact of the resolved aggregate. A contact with no raw rows
            // adds no entry to the map.
            context.contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(ContactsContract.RawContacts._ID),
                ContactsContract.RawContacts.CONTACT_ID + "=" + androidContactId,
                null,
                null,
            )?.use { rawCursor ->
                while (rawCursor.moveToNext()) {
                    val rawId = rawCursor.getLong(rawCursor.getColumnIndex(ContactsContract.RawContacts._ID))
                    // Raw ids are grouped under the resolved id, so two entries that resolve to
                    // the same contact share one list.
                    val list = rawIdsGroupedByContactId.getOrPut(androidContactId.toString()) { ArrayList() }
                    list.add(rawId)
                }
            }
        }

        // Nothing to link: none of the contacts had a raw contact row.
        if (rawIdsGroupedByContactId.isEmpty()) return false

        // The anchor is the first entry in HashMap iteration order, so which contact it is depends
        // on hashing, not on the order of contacts. Lists are only created when a raw id is added,
        // so index 0 exists. Example: entries 10 → [100, 101] and 20 → [200] give one operation
        // linking raw 100 with raw 200.
        val firstGroupIterator = rawIdsGroupedByContactId.entries.iterator()
        val firstGroup = firstGroupIterator.next()
        val firstGroupRawIds = firstGroup.value
        val operations = ArrayList<ContentProviderOperation>()

        while (firstGroupIterator.hasNext()) {
            val currentGroup = firstGroupIterator.next()
            if (currentGroup.key != firstGroup.key) {
                val currentGroupRawIds = currentGroup.value
                for (i in currentGroupRawIds.indices) {
                    // TYPE_KEEP_TOGETHER between two raw contacts tells the provider to place them
                    // in one aggregate.
                    val linkOperation = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI)
                        .withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER)
                        .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, firstGroupRawIds[0])
                        .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, currentGroupRawIds[i])
                        .build()
                    operations.add(linkOperation)
                }
            }
        }

        try {
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
            // Decremented only after the batch is applied without an exception.
            --AppPreferences.duplicateGroupsNumber
            return true
        } catch (e: Exception) {
            Logger.logThrowable(e)
            return false
        }
    }

    /**
     * Separates the contacts by writing keep-separate exceptions between every raw contact of each
     * contact and every raw contact of each other contact. Each contact's entry is removed before
     * pairing, so each unordered pair is written once. For A, B, C, A's batch covers A–B and A–C,
     * B's covers B–C, and C's batch is empty.
     */
    @WorkerThread
    fun splitGroup(context: Context, contacts: Collection<SyncDeviceContact>, groupId: Long) {
        lastGroups?.removeAll { it.getId() == groupId }

        val rawIdsGroupedByContactId = HashMap<String, MutableList<Long>>()
        for (contact in contacts) {
            // contact.id serves as both the map key and the SQL value, and a null id throws here.
            // Two contacts with the same id share one list that holds each raw id twice; the
            // second of them finds no entry below and is skipped.
            val androidContactId = contact.id!!
            context.contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(ContactsContract.RawContacts._ID),
                "${ContactsContract.RawContacts.CONTACT_ID}=$androidContactId",
                null,
                null,
            )?.use { rawCursor ->
                while (rawCursor.moveToNext()) {
                    val rawId = rawCursor.getLong(rawCursor.getColumnIndex(ContactsContract.RawContacts._ID))
                    val list = rawIdsGroupedByContactId.getOrPut(androidContactId) { ArrayList() }
                    list.add(rawId)
                }
            }
        }

        var anyBatchApplied = false
        for (contact in contacts) {
            // Contacts whose entry was removed earlier, or that had no raw rows, yield null and
            // are skipped.
            val rawIds = rawIdsGroupedByContactId[contact.id] ?: continue
            val operations = ArrayList<ContentProviderOperation>()

            val contactId = contact.id
            rawIdsGroupedByContactId.remove(contactId)
            for (permutationRawIds in rawIdsGroupedByContactId) {
                for (otherId in permutationRawIds.value) {
                    for (rawIdByContact in rawIds) {
                        // TYPE_KEEP_SEPARATE tells the provider never to aggregate these two raw
                        // contacts together.
                        val unlinkOperation = ContentProviderOperation.newUpdate(ContactsContract.AggregationExceptions.CONTENT_URI)
                            .withValue(ContactsContract.AggregationExceptions.TYPE, ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE)
                            .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, rawIdByContact)
                            .withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, otherId)
                            .build()
                        operations.add(unlinkOperation)
                    }
                }
            }
            // Each contact gets its own batch; a failed batch is logged and the remaining contacts
            // are still processed. The count drops once for the group if any batch succeeds.
            try {
                context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
                anyBatchApplied = true
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }
        }
        if (anyBatchApplied) {
            --AppPreferences.duplicateGroupsNumber
        }
    }

    /**
     * A Group is identified solely by an id from a shared counter. equals and hashCode use only
     * that id, so a Group keeps its HashSet slot while its contacts are added, absorbed or
     * removed. Two groups with the same contacts still count as different.
     */
    class Group {
        companion object {
            /**
             * Shared by all groups and never reset, so ids keep rising across runs, and an id
             * passed to joinGroup or splitGroup matches at most one group in lastGroups.
             */
            private val nextId = AtomicLong()
        }

        private val id: Long

        private val contacts: HashSet<SyncDeviceContact>

        constructor(inputContact: SyncDeviceContact) {
            this.id = nextId.getAndIncrement()
            contacts = hashSetOf(inputContact)
        }

        constructor(inputContacts: Collection<SyncDeviceContact>) {
            this.id = nextId.getAndIncrement()
            contacts = HashSet(inputContacts)
        }

        fun addContact(syncDeviceContact: SyncDeviceContact): Boolean {
            return contacts.add(syncDeviceContact)
        }

        /**
         * Containment is by contact set, so identical groups include each other;
         * removeSubsumedGroups keeps one of them through its skip rule.
         */
        fun includes(group: Group): Boolean {
            return this === group || contacts.containsAll(group.contacts)
        }

        fun removeContact(syncDeviceContact: SyncDeviceContact): Boolean {
            return contacts.remove(syncDeviceContact)
        }

        /**
         * Matches by the string form of the id, so the 0 that loadKeepSeparatePairs yields for an
         * unresolved raw id matches only a contact whose id is "0".
         */
        fun findContact(androidId: Long): SyncDeviceContact? {
            return contacts.firstOrNull { it.id == androidId.toString() }
        }

        /**
         * Copies contacts one way only. The other group keeps its own contacts and stays in
         * whatever sets hold it.
         */
        fun absorb(group: Group): Boolean {
            return contacts.addAll(group.contacts)
        }

        /**
         * Returns the backing set itself, so changes made through absorb or addContact show up in
         * loops over it. splitKeepSeparate passes this set to Group(Collection) to get an
         * independent copy.
         */
        fun getContacts(): Collection<SyncDeviceContact> {
            return contacts
        }

        override fun equals(other: Any?): Boolean {
            return other is Group && this.id == other.id
        }

        override fun hashCode(): Int {
            return id.hashCode()
        }

        fun getId(): Long {
            return id
        }

        fun getContactCount(): Int = contacts.size
    }

    /**
     * findDuplicates checks the return value only at its stage milestones, and the calls made
     * inside each stage ignore it, so a cancel takes effect when the current stage ends.
     */
    fun interface ProgressListener {

        /**
         * @param progress progress from 0 to 1
         * @return true to cancel calculation
         */
        fun onProgress(progress: Float): Boolean
    }

}
