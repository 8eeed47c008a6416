/*
 * Keeps an in-memory copy of the device address book as a list of contacts plus a map from each
 * non-empty phone number to its contact. A full load through ensureLoaded or getContacts replaces
 * both structures, while the single-contact loaders (by key, id, phone or URI) swap one entry in
 * the list and re-index its numbers, and delete events from ContactsHelper2 drop entries from
 * both. Staleness is tracked with two timestamps: the content observer and registerObserver move
 * lastChangeTime forward, and getCachedContacts returns null while that is newer than
 * lastLoadTime, which makes the next ensureLoaded reload. ContactKeysListener callbacks are posted
 * to the main thread after each reload or removal, whereas AddressBookListener is only told that
 * the address book changed.
 */
package app.contacts

import android.Manifest
import android.content.Context
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import androidx.annotation.RequiresPermission
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.contacts.lookup.ContactInfo
import contacts.DeviceContactOperations
import app.contacts.lookup.ContactUriCache
import app.contacts.lookup.ContactsHelper2
import app.contacts.util.NonDigitPattern
import app.contacts.util.PhoneNumbers
import app.event.AppEventType
import app.events.AppEvent
import app.events.EventBus
import app.util.BitmapUtils
import app.util.NetworkUtils
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.syncmeapp.App
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import logging.Logger
import permissions.PermissionHelper
import android.annotation.SuppressLint

object ContactCache {

    /****************************************************************************************************************************************************************
     * Data Members 
    ****************************************************************************************************************************************************************/

    private val listeners = HashSet<AddressBookListener>()

    /**
     * Stays null until the first full load assigns it; while null, the single-contact loaders
     * return what they read without caching it.
     */
    private var contacts: CopyOnWriteArrayList<SyncDeviceContact>? = null

    // a phone number is unique in the user's contact list
    private val contactsByNumber = ConcurrentHashMap<String, SyncDeviceContact>()

    /**
     * Set to true after the first successful full load and never reset, not even by removals.
     */
    private var loaded = false
    /**
     * Written after every reload loop, whether or not an attempt succeeded.
     */
    private var lastLoadTime = 0L
    /**
     * Moved forward by the observer's onChange and by registerObserver; compared against
     * lastLoadTime in getCachedContacts.
     */
    private var lastChangeTime = 0L

    /**
     * Bound to the main looper, so onChange and the listener iteration in it run on the UI thread.
     */
    private val observer = ContactCache.AddressBookObserver(Handler(Looper.getMainLooper()))

    private val callbacks : MutableSet<ContactKeysListener> = HashSet()

    private var observerRegistered = false

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept in a field so that the same listener instance is handed to EventBus by init and by
     * registerObserver.
     */
    private val syncListener = EventBus.EventListener2 { event -> onContactUpdated(event) }

    /****************************************************************************************************************************************************************
     * Helper Methods 
     ****************************************************************************************************************************************************************/
    
    init {
        registerSyncListener()

        // Null keys are ignored; the reload itself runs on a new thread.
        ContactsHelper2.addInsertListener { key -> if (key != null) reloadContact(key) }
        // A null key list is treated as empty and null elements are dropped before removal.
        ContactsHelper2.addDeleteListener { keys -> removeContacts(keys.orEmpty().filterNotNull()) }
    }

    /**
     * Posting to the main handler means ContactKeysListener callbacks run on the UI thread
     * whichever thread loaded or removed the contacts; isReloaded chooses between the two callback
     * methods.
     */
    private fun notifyListeners(isReloaded: Boolean, contactKey: Array<String>) {
        mainHandler.post {
            callbacks.forEach {
                if (isReloaded)
                    it.onContactsReloaded(contactKey)
                else
                    it.onContactsRemoved(contactKey)
            }
    
        }
    }

    /**
     * Without READ_CONTACTS it returns at once, leaving the list, the map and both timestamps
     * unchanged. Otherwise it makes at most two attempts and stops after the first that does not
     * throw, reporting every loaded contact key as reloaded.
     */
    @WorkerThread
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    private fun reloadContacts() {
        if (!PermissionHelper.hasAllPermissions(App.getInstance(), Manifest.permission.READ_CONTACTS)) {
            return
        }

        // up to two attempts
        for (i in 0..1) {
            try {
                val keys = mutableListOf<String>()
                // The list reference is replaced as a whole, so callers that already hold the
                // previous list keep their old copy.
                contacts = DeviceContactMapper.loadAllContacts(true)
                // Cleared only after the new list has been read, so numbers of contacts that are
                // gone do not survive the rebuild.
                contactsByNumber.clear()
                contacts!!.forEach { contact ->
                    val key = contact.contactKey
                    if (key != null) keys.add(key)
                    contact.phones.forEach { phone ->
                        phone.phone?.number?.let { number ->
                            if (number.isNotEmpty()) {
                                // When two contacts share a number, the later contact in the list
                                // overwrites the earlier one.
                                contactsByNumber[number] = contact
                            }
                        }
                    }
                }
                loaded = true
                notifyListeners(true, keys.toTypedArray())
                break
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }
        }
        // Because this runs even after two failed attempts, getCachedContacts counts the cache as
        // current until the next change is recorded.
        lastLoadTime = System.currentTimeMillis()
    }

    private fun registerSyncListener() {
        // reload contacts that were updated by the app itself
        EventBus.register(syncListener, AppEventType.CONTACT_UPDATED_BY_SYNC_ME)
    }

    /**
     * The cast throws ClassCastException for any other event type; the load runs with useMem false
     * so the provider is always read.
     */
    private fun onContactUpdated(event: AppEvent) {
        event as ContactUpdatedEvent

        thread {
            loadContact(event.contactKey, event.contactId, false)
        }
    }

    private fun reloadContact(key: String) {
        thread {
            loadContactByPhone(key, false)
        }
    }

    /**
     * Each key is found by a linear scan of the list; matching entries are taken out of both the
     * list and the phone map.
     */
    private fun removeContacts(keys: Collection<String>) {

        // Finds nothing while the list has not been loaded yet.
        keys.forEach { key ->
            val contact = contacts?.firstOrNull { it.contactKey == key }

            if (contact != null) {
                contacts?.remove(contact)
            }
            if (contact != null) {
                // An explicit iterator lets entries be removed during the scan, which
                // ConcurrentHashMap iterators support.
                val it = contactsByNumber.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    if (entry.value.contactKey == key) {
                        it.remove()
                    }
                }
            }
        }

        // Listeners receive every key that was passed in, including keys that matched no cached
        // contact.
        notifyListeners(false, keys.toTypedArray())
    }

    /**
     * Reloads when the cache was never loaded, when a change was recorded after the last load, or
     * when forced; synchronization stops two callers from running reloads at the same time.
     */
    @SuppressLint("MissingPermission")
    @WorkerThread
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    fun ensureLoaded(isForceReload: Boolean = false) {
        if (getCachedContacts() == null || isForceReload) {
            reloadContacts()
        }
    }

    /**
     * Asks the provider through DeviceContactMapper instead of the cache; a null result becomes an
     * empty map.
     */
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    fun searchByPhoneNumber(phoneNumber: String, searchExactQuery: Boolean): Map<String, ContactInfo> {
        return DeviceContactMapper.loadContactMap(phoneNumber, searchExactQuery) ?: emptyMap()
    }

    /**
     * Works only on cached numbers. Each map key has its non-digits stripped and is then compared
     * with the query, which is not stripped: exact mode needs equal strings, otherwise a substring
     * is enough. Example: the key "+1 (555) 010-2000" becomes "15550102000", so the query "0102"
     * matches only in substring mode. Results are keyed by the stripped number, so two keys that
     * strip to the same digits keep the later one.
     */
    fun findContactsByPhone(phone: String?, searchExactQuery: Boolean): Map<String, ContactInfo> {
        val result = HashMap<String, ContactInfo>()

        if (phone == null) return result
        contactsByNumber.forEach {
            val number = it.key.replace(NonDigitPattern.nonDigitRegex, "")

            // && binds tighter than ||, so each side pairs one mode with its own test.
            if (searchExactQuery && !number.contentEquals(phone)
                    || !searchExactQuery && !number.contains(phone))
                return@forEach

            val contact = ContactInfo()
            contact.setContactKey(it.value.contactKey)
            contact.setDisplayName(it.value.displayName)
            // Throws if a cached contact has a null id.
            contact.setContactId(it.value.id!!.toLong())

            result[number] = contact
        }

        return result
    }

    /**
     * The content observer is registered the first time a listener is added through this method.
     */
    @UiThread
    fun addListener(listener: AddressBookListener) {
        if (!observerRegistered) {
            App.getInstance().contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer)
            observerRegistered = true
        }

        listeners.add(listener)
    }

    @UiThread
    fun removeListener(listener: AddressBookListener) {
        listeners.remove(listener)
    }

    fun isLoaded(): Boolean {
        return loaded
    }

    fun getLastLoadTime(): Long {
        return lastLoadTime
    }

    fun getLastChangeTime(): Long {
        return lastChangeTime
    }

    /****************************************************************************************************************************************************************
     * Public Methods
     ****************************************************************************************************************************************************************/

    fun getNote(context: Context, deviceContact: SyncDeviceContact?): String? {
        if (deviceContact == null) {
            return null
        }
        var note: String? = null

        val projection = arrayOf(ContactsContract.CommonDataKinds.Note.NOTE)
        // Selects the Data row that has the contact's lookup key and the note MIME type; only the
        // first row's note is read, and null comes back when there is no row or the query returns
        // no cursor.
        val selection = "${ContactsContract.CommonDataKinds.Note.LOOKUP_KEY} = ? AND " + "${ContactsContract.Data.MIMETYPE} = ?"
        val selectionArgs = arrayOf(deviceContact.contactKey, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)

        context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null)?.use { cursor ->

            note = if (cursor.moveToFirst()) {
                cursor.getString(0)
            } else {
                null
            }
        }

        return note
    }

    /**
     * Looks only at the in-memory list, so it returns false before the first load.
     */
    fun containsContactKey(contactKey: String?): Boolean {
        return findByContactKey(contactKey) != null
    }

    fun hasContacts(): Boolean {
        // Checks the phone map, so a loaded list whose contacts have no phone numbers counts as
        // empty.
        return !contactsByNumber.isEmpty()
    }

    fun containsPhoneNumber(phoneNumber: String): Boolean {
        return PhoneNumbers.findMatch(contactsByNumber.keys, phoneNumber) != null
    }
    
    /**
     * Setting lastChangeTime to now makes getCachedContacts return null until a reload finishes
     * after this point, so the next ensureLoaded reads the provider again.
     */
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    fun registerObserver() {
        registerSyncListener()
        App.getInstance().contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer)
        lastChangeTime = System.currentTimeMillis()
    }

    @SuppressLint("MissingPermission")
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    fun getContacts(): CopyOnWriteArrayList<SyncDeviceContact>? {
        return getContacts(false)
    }

    @SuppressLint("MissingPermission")
    @WorkerThread
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    fun getContacts(isForceReload: Boolean): CopyOnWriteArrayList<SyncDeviceContact>? {
        ensureLoaded(isForceReload)
        return contacts
    }

    /**
     * Example: with lastLoadTime 1000 and an observer change at 1500, this returns null until a
     * reload sets lastLoadTime to 1500 or later; equal times count as current.
     */
    fun getCachedContacts(): CopyOnWriteArrayList<SyncDeviceContact>? {
        return if (lastChangeTime > lastLoadTime) {
            null
        } else {
            contacts
        }
    }

    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    fun loadContactByKey(contactKey: String?, useMem: Boolean): SyncDeviceContact? {
        return loadContact(contactKey, "0", useMem)
    }

    /**
     * With useMem, a number already in the cache is answered from memory; otherwise the contact is
     * read from the provider and swapped into the loaded list.
     */
    @WorkerThread
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    fun loadContactByPhone(phoneNumber: String?, useMem: Boolean): SyncDeviceContact? {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null
        }

        if (useMem) {
            val cached = ContactCache.getContactByPhone(phoneNumber)

            if (cached != null) return cached
        }

        val contact = DeviceContactMapper.loadContactByKey(phoneNumber) ?: return null

        // Looked up before the list changes, so this is the previously cached copy.
        val current = ContactCache.getContactByPhone(phoneNumber)
        current?.metadata?.let { metadata ->
            val matches = metadata.header.matches.size

            val newMetadata = contact.metadata
            // The old match list is copied onto the fresh contact only when the two match counts
            // differ.
            if (newMetadata != null && matches != newMetadata.header.matches.size) {
                newMetadata.header.matches = metadata.header.matches
            }
        }

        if (contacts != null) {
            val existing = findMatchingContact(contact, contacts!!)
            if (existing != null) {
                contacts?.remove(existing)
            }

            // A fresh contact with null phones still removes its old copy from the list, but it is
            // not added back and no listener is told.
            if (contact.phones != null) {

                contacts?.add(contact)

                contact.phones.forEach { phoneField ->
                    phoneField.phone?.number?.let { number ->
                        if (number.isNotEmpty()) {
                            contactsByNumber[number] = contact
                        }
                    }
                }

                notifyListeners(true, listOfNotNull(contact.contactKey).toTypedArray())
            }
        }

        return contact
    }

    @WorkerThread
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    fun loadContact(contactKey: String?, contactId: String?, useMem: Boolean): SyncDeviceContact? {
        // With useMem the key is tried first and then the id; only when both miss is the provider
        // queried.
        if (useMem) {
            val contact = findByContactKey(contactKey)
            if (contact != null) {
                return contact
            }

            if (contacts != null && contactId != null) {
                val byId = contacts!!.firstOrNull { it.id == contactId }
                if (byId != null) {
                    return byId
                }
            }
        }

        // A null from the mapper returns at once and leaves the cache untouched.
        val contact = DeviceContactMapper.loadContactByDetails(contactKey, contactId) ?: return null

        if (contacts != null) {
            val existing = findMatchingContact(contact, contacts!!)
            if (existing != null) {
                contacts?.remove(existing)
            }

            if (contact.phones != null) {

                contacts?.add(contact)

                contact.phones.forEach { phoneField ->
                    phoneField.phone?.number?.let { phoneNumber ->
                        if (phoneNumber.isNotEmpty()) {
                            contactsByNumber[phoneNumber] = contact
                        }
                    }
                }

                notifyListeners(true, listOfNotNull(contact.contactKey).toTypedArray())
            }
        }

        return contact
    }

    /**
     * PhoneNumbers.findMatch picks the stored key for the query, and that key is then looked up in
     * the map.
     */
    fun getContactByPhone(phoneNumber: String?): SyncDeviceContact? {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null
        }
        val matchedNumber = PhoneNumbers.findMatch(contactsByNumber.keys, phoneNumber) ?: return null

        return contactsByNumber[matchedNumber]
    }

    fun findContactByPhoneSuffix(phoneNumber: String?): SyncDeviceContact? {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return null
        }

        // Comparing last characters first skips the isSameNumber call for most keys. Example:
        // "+15550102000" and "0102000" both end in '0', so they go on to the full check.
        val lastChar = phoneNumber[phoneNumber.length-1]

        for (knownNumber in contactsByNumber.keys) {
            if (knownNumber.isEmpty()) continue

            if (lastChar != knownNumber[knownNumber.length-1]) continue

            if (PhoneNumbers.isSameNumber(knownNumber, phoneNumber)) {
                // The contact is fetched by matching the query again, not through knownNumber's
                // own map entry.
                return getContactByPhone(phoneNumber)
            }
        }

        return null
    }

    /**
     * Lookup a contact using content provider by uri
     *
     * @param contactUri The uri with a contact uri
     * @return the contact, or null if it wasn't found
     */
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    fun loadContactByUri(contactUri: Uri): SyncDeviceContact? {
        // Unlike the other loaders, the old entry is found by equality rather than by
        // findMatchingContact. Iterating a CopyOnWriteArrayList walks a snapshot, so removing
        // inside the loop does not disturb it.
        val contact = DeviceContactMapper.loadContactByUri(contactUri) ?: return null
        if (contacts != null) {
            for (existingContact in contacts!!) {
                if (existingContact == contact) {
                    contacts!!.remove(contact)
                }
            }
            if (contact.phones != null) {

                contacts!!.add(contact)

                contact.phones.forEach { phoneField ->
                    phoneField.phone?.number?.let { phoneNumber ->
                        if (phoneNumber.isNotEmpty())
                            contactsByNumber[phoneNumber] = contact
                    }
                }

                notifyListeners(true, listOfNotNull(contact.contactKey).toTypedArray())
            }
        }

        return contact
    }

    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    @Synchronized
    fun getContactPhoto(contactKey: String?, isFullSize: Boolean): Bitmap? {
        return ContactsHelper2.getContactPhoto(App.getInstance(), contactKey, isFullSize)
    }

    /**
     * Decodes in two passes over two streams: the first reads only the bounds, the second decodes
     * with the options derived from them.
     */
    @RequiresPermission(value = Manifest.permission.READ_CONTACTS)
    fun decodeContactPhoto(contactKey: String?, isFullSize: Boolean, useLowMemFootprint: Boolean,
                           width: Int, height: Int): Bitmap? {
        if (contactKey == null || contactKey.isEmpty()) {
            return null
        }

        var photoStream: InputStream? = null
        return try {
            photoStream = DeviceContactOperations.openDisplayImage(contactKey, isFullSize)
            if (photoStream == null) {
                return null
            }


            val bounds = BitmapUtils.readBoundsFromStream(photoStream) ?: return null
            NetworkUtils.closeQuietly(photoStream)

            // the first stream was consumed by reading the bounds, so open a new one for decoding
            photoStream = DeviceContactOperations.openDisplayImage(contactKey, isFullSize) ?: return null

            BitmapUtils.computeOptions(App.getInstance(), bounds, width, height)
            if (useLowMemFootprint) {
                // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, at the cost of
                // alpha and colour depth.
                bounds.inPreferredConfig = Bitmap.Config.RGB_565
            }

            val bmp = BitmapFactory.decodeStream(photoStream, null, bounds)
            if (bmp == null) {
                NetworkUtils.closeQuietly(photoStream)
                return null
            }

            // 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn without density scaling.
            bmp.density = 0
            return bmp
        } catch (e: Exception) {
            Logger.logThrowable(e)
            null
        } finally {
            // Closes whichever stream is open at the end, including on early returns and
            // exceptions.
            NetworkUtils.closeQuietly(photoStream)
        }
    }

    /**
     * Collects the cached contacts that share at least one number with findContact. Exactly one
     * such contact is returned directly; with none or several, the result is the one whose lookup
     * URI equals findContact's. Example: if two cached contacts both list "5550100", the one whose
     * lookup URI matches wins, and with no URI match null is returned.
     */
    private fun findMatchingContact(findContact: SyncDeviceContact, contacts:List<SyncDeviceContact>): SyncDeviceContact? {
        val phones = findContact.allPhones
        val matches = mutableListOf<SyncDeviceContact>()

        // collect the contacts sharing at least one phone number
        phones?.let { phones ->
            outer@ for (contact in contacts) {
                // Contacts with a null phone list cannot match and are skipped.
                val allPhones = contact.allPhones ?: continue
                for (s1 in phones) {
                    for (s2 in allPhones) {
                        if (s1 == s2) {
                            matches.add(contact)
                            // Jumping to the next contact means a contact is added once even if
                            // several of its numbers match.
                            continue@outer
                        }
                    }
                }
            }
        }

        if (matches.size == 1) {
            return matches[0]
        }

        // With zero matches the loop below does not run, so null is returned after this lookup.
        val uri1 = ContactUriCache.lookupContactUri(App.getInstance(), findContact.contactKey, findContact.id)

        for (c in matches) {
            val uri2 = ContactUriCache.lookupContactUri(App.getInstance(), c.contactKey, c.id)

            if (uri1 != null && uri1 == uri2) {
                return c
            }
        }

        return null
    }

    /**
     * Returns the first contact whose key matches, or null for a null key or an unloaded or empty
     * list.
     */
    private fun findByContactKey(contactKey: String?): SyncDeviceContact? {
        if (contactKey != null && contacts != null && !contacts!!.isEmpty()) {
            for (contact in contacts!!) {
                if (contact.contactKey == contactKey) {
                    return contact
                }
            }
        }
        return null
    }

    fun interface AddressBookListener {
        fun onAddressBookUpdated()
    }


    /**
     * onChange only records the time and informs listeners; the data is reloaded later, when
     * ensureLoaded sees the newer change time.
     */
    class AddressBookObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {

            // Changes flagged as the app's own are ignored, so they do not mark the cache as
            // stale.
            if (selfChange) return

            ContactCache.lastChangeTime = System.currentTimeMillis()

            for (listener in ContactCache.listeners) {
                listener.onAddressBookUpdated()
            }
        }
    }

    /**
     * Both callbacks receive contact keys, and they are always called on the main thread through
     * notifyListeners.
     */
    interface ContactKeysListener {
        fun onContactsReloaded(contactKeys: Array<String>)
        fun onContactsRemoved(contactKeys: Array<String>)
    }
}
