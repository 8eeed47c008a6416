/*
 * Reads the device's contacts from the Android contacts provider into DeviceContactRecord objects,
 * either in bulk or one contact at a time. The bulk path, loadDeviceContacts, runs per-data-kind
 * queries on a thread pool, each building a map keyed by contact id. It waits for all of them,
 * then walks the contacts table and joins each row against those maps. The single-contact paths
 * (findContactByPhone, lookupContact, loadContact) resolve one contact row and pass it to
 * enrichContact, which issues one filtered query per data kind instead. Account-type sets decide
 * which contacts belong to a normal account, and the rest are flagged as SIM contacts.
 */
package contacts

import android.Manifest
import android.accounts.AccountManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import androidx.collection.LongSparseArray
import app.collections.CollectionUtils
import app.contacts.DeviceContactRecord
import app.contacts.lookup.ContactInfo
import app.contacts.lookup.ContactUriCache
import app.contacts.lookup.ContactsHelper
import app.report.CrashReporter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dormezo.device.update.DeviceCustomData
import com.dormezo.sync.sync_model.Address
import com.dormezo.sync.sync_model.Email
import com.dormezo.sync.sync_model.Phone
import com.dormezo.sync.sync_model.SyncField
import com.dormezo.sync.sync_model.Website
import com.dormezo.sync.sync_model.gson_adapters.SyncFieldGsonAdapter
import com.dormezo.syncmeapp.App
import com.dormezo.utils.types.AddressTypeUtils
import com.dormezo.utils.types.EmailTypeUtils
import com.dormezo.utils.types.PhoneTypeUtils
import com.dormezo.utils.types.WebsiteTypeUtils
import logging.Logger
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object DeviceContactOperations {

    /**
     * Built on first access and reused afterwards: a fixed set of account type strings treated as
     * local, which getNormalAccountTypes merges into its allowed set. The JVM name keeps this
     * property's getter apart from getLocalAccountTypes().
     */
    @get:JvmName("localAccountTypesLazy")
    private val localAccountTypes: Set<String> by lazy {
        HashSet<String>().apply {
            add("vnd.sec.contact.phone")
            add("com.htc.android.pcsc")
            add("com.sonyericsson.localcontacts")
            add("com.lge.sync")
            add("com.lge.phone")
            add("vnd.tmobileus.contact.phone")
            add("com.android.huawei.phone")
            add("Local Phone Account")
            add("com.xiaomi")
            add("com.oppo.contacts.device")
            add("com.android.contacts.default")

            // From API 30 the platform reports the device's own local account type, and it is
            // added when present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                //add unknown local type accounts and report about them:
                val context = App.getInstance()
                val localAccountType = ContactsContract.RawContacts.getLocalAccountType(context)
                // add returns false when the type is already in the fixed list, so the warning is
                // logged only for a type not listed above. A null or empty type is skipped
                // entirely.
                if (!localAccountType.isNullOrEmpty() && add(localAccountType)) {
                    val message = "found unknown local account type:${localAccountType} name:${ContactsContract.RawContacts.getLocalAccountName(context)}"
                    CrashReporter.logWarning(message)
                }
            }
        }
    }

    /**
     * Loads all contacts, or only those with a phone number when isOnlyPhoneNumbers is true, fully
     * populated in one pass. Data kinds are read in bulk into maps keyed by contact id before the
     * contacts table is walked, so the number of queries is fixed rather than several per contact
     * as in enrichContact.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @JvmStatic
    fun loadDeviceContacts(isOnlyPhoneNumbers: Boolean): ArrayList<DeviceContactRecord> {
        // Four threads for the four task groups below, so every group can run in parallel.
        val executorService = Executors.newFixedThreadPool(4)

        val contactsList = ArrayList<DeviceContactRecord>()

        // Each of these collections is written by exactly one task below and read only after the
        // pool has terminated.
        val phonesMap = LongSparseArray<ArrayList<Phone>>()
        val emailsMap = LongSparseArray<ArrayList<Email>>()
        val birthDatesMap = LongSparseArray<String>()
        val rawContactsMap = LongSparseArray<Long>()
        val organizationMap = LongSparseArray<OrganizationInfo>()
        val websitesMap = LongSparseArray<ArrayList<Website>>()
        val addressesMap = LongSparseArray<ArrayList<Address>>()

        val photoContactsIds = HashSet<Long>()
        val customDataMap = LongSparseArray<DeviceCustomData>()
        val normalAccountContactIds = HashSet<Long>()

        executorService.execute {
            // Phones are fetched for every contact regardless of isOnlyPhoneNumbers. Custom data
            // is always limited to contacts with a phone number by its own query.
            CollectionUtils.copyInto(DeviceContactOperations.getPhonesMap(), phonesMap)
            CollectionUtils.putAllInto(DeviceContactOperations.getCustomDataMap(), customDataMap)
        }

        executorService.execute {
            CollectionUtils.copyInto(DeviceContactOperations.getEmailsMap(isOnlyPhoneNumbers), emailsMap)
            CollectionUtils.copyInto(DeviceContactOperations.getBirthDatesMap(isOnlyPhoneNumbers), birthDatesMap)
            CollectionUtils.copyInto(DeviceContactOperations.getRawContactIdsMap(), rawContactsMap)
        }

        executorService.execute {
            // Photo ids and normal-account ids are also gathered without regard to
            // isOnlyPhoneNumbers.
            CollectionUtils.addAllTo(DeviceContactOperations.getPhotoContactIds(), photoContactsIds)
            CollectionUtils.addAllTo(DeviceContactOperations.getNormalAccountContactIds(), normalAccountContactIds)
        }

        executorService.execute {
            CollectionUtils.copyInto(DeviceContactOperations.getOrganizationsMap(isOnlyPhoneNumbers), organizationMap)
            CollectionUtils.copyInto(DeviceContactOperations.getWebsitesMap(isOnlyPhoneNumbers), websitesMap)
            CollectionUtils.copyInto(DeviceContactOperations.getAddressesMap(isOnlyPhoneNumbers), addressesMap)
        }

        // shutdown stops new submissions, and awaitTermination then blocks until all four tasks
        // have finished, so the loop below never reads a half-filled map. An InterruptedException
        // from the wait is not caught and leaves this method.
        executorService.shutdown()
        executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)

        val cr = App.getInstance().contentResolver
        // contactFromCursor reads exactly these four columns, so this projection and the ones in
        // findContactByPhone and loadContact must stay in step with it.
        val projection = arrayOf(
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.STARRED
        )

        // With isOnlyPhoneNumbers the provider filters on HAS_PHONE_NUMBER, and the phones-map
        // check below filters again on the numbers actually read.
        val cursor = if (isOnlyPhoneNumbers) {
            cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection,
                ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?",
                arrayOf("1"),
                null
            )
        } else {
            cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection,
                null,
                null,
                null
            )
        }

        cursor?.use {

            while (it.moveToNext()) {

                // Each cursor row yields a new record holding id, lookup key, display name and
                // starred flag, and the maps then fill the rest.
                val deviceContact = contactFromCursor(it)

                val contactId = deviceContact.contactId

                val contactPhones = phonesMap.get(contactId)
                // A contact is kept when all contacts are wanted or when its phone list is
                // non-empty. Example: with isOnlyPhoneNumbers true, contact 12 is flagged as
                // having a number but has no entry in phonesMap, so it is dropped.
                if (!isOnlyPhoneNumbers || !contactPhones.isNullOrEmpty()) {
                    // The lists are taken straight from the maps. A contact without an entry gets
                    // null, not an empty list.
                    deviceContact.phones = contactPhones
                    deviceContact.emails = emailsMap.get(contactId)
                    deviceContact.websites = websitesMap.get(contactId)
                    deviceContact.addresses = addressesMap.get(contactId)

                    val organizationInfo = organizationMap.get(contactId)
                    // Only non-empty OrganizationInfo values are ever stored in the map, so both
                    // fields are assigned together or not at all.
                    organizationInfo?.also {
                        deviceContact.company = organizationInfo.companyName
                        deviceContact.jobTitle = organizationInfo.jobTitle
                    }
                    deviceContact.setHasPhoto(photoContactsIds.contains(contactId))
                    deviceContact.customData = customDataMap.get(contactId)

                    // birthday receives the birthday start date from the birthday map, the
                    // first non-empty one per contact.
                    deviceContact.setBirthday(birthDatesMap.get(contactId))

                    // 0 marks a contact with no raw contact under the account that
                    // getRawContactIdsMap filters on.
                    deviceContact.rawContactId = rawContactsMap.get(contactId, 0)
                    // A contact counts as a SIM contact when none of its raw contacts has a null
                    // or allowed account type. Example: a contact whose only raw contact is under
                    // one of the SIM types removed in getNormalAccountTypes is flagged true.
                    deviceContact.isSimContact = !normalAccountContactIds.contains(contactId)

                    contactsList.add(deviceContact)
                }
            }
        }

        // No sort order is passed to the query, so the list follows whatever order the provider
        // returns.
        return contactsList
    }

    /**
     * Delegates to ContactsHelper and turns a null result into an empty map, so callers never
     * receive null.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @JvmStatic
    fun searchByPhoneNumber(phoneNumber: String, searchExactQuery: Boolean): Map<String, ContactInfo> {
        return ContactsHelper.searchContactsByPhone(App.getInstance(), phoneNumber, searchExactQuery) ?: emptyMap()
    }

    /**
     * Reads the first row of the custom "dormezo" data kind for one contact. Returns null when
     * there is no row or its JSON fails to parse. The failure is logged.
     */
    private fun getCustomData(id: String): DeviceCustomData? {
        // A Gson instance with the SyncField adapter is built on every call. getCustomDataMap
        // instead builds one and shares it across its parse tasks.
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(SyncField::class.java, SyncFieldGsonAdapter())
        val gson = gsonBuilder.create()
        App.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf("vnd.android.cursor.item/dormezo", id),
            null
        )?.use {
            // Only the first matching row is read, and further rows for the same contact are
            // ignored.
            if (it.moveToNext()) {
                val json = it.getString(it.getColumnIndex(ContactsContract.Data.DATA1))

                try {
                    return gson.fromJson(json, DeviceCustomData::class.java)
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }
            }
        }
        return null
    }

    /**
     * Returns every email row of one contact in cursor order, with the numeric type mapped through
     * EmailTypeUtils and a null address stored as an empty string. The result is an empty list,
     * never null, when there are no rows or no cursor.
     */
    private fun getEmails(id: String): List<Email> {
        val emails = ArrayList<Email>()
        App.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID
            ),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, id),
            null
        )?.use {
            while (it.moveToNext()) {
                val email =
                    it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))
                        ?: ""
                emails.add(
                    Email(
                        EmailTypeUtils.getType(
                            it.getInt(
                                it.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Email.TYPE
                                )
                            )
                        ), email
                    )
                )
            }
        }
        return emails
    }

    /**
     * Exposes the lazily built set. The first call triggers the API-level check in its
     * initializer.
     */
    private fun getLocalAccountTypes(): Set<String> = localAccountTypes

    /**
     * Builds the set of account types whose raw contacts count as normal: every type of the
     * accounts AccountManager reports, plus the local types, minus three SIM account types. The
     * set is rebuilt and re-logged on each call.
     */
    private fun getNormalAccountTypes(): Set<String> {
        val accountTypes = HashSet<String>()

        CrashReporter.log("DeviceContactOperationsHelper getNormalAccountTypes. Found account types:")

        val accounts = AccountManager.get(App.getInstance()).accounts
        for (account in accounts) {
            account.type?.also { accountType ->
                CrashReporter.log("DeviceContactOperationsHelper getNormalAccountTypes $accountType")
                // A type ending in .sim is only logged here. It stays in the set unless it is one
                // of the three removed below.
                if (accountType.endsWith(".sim")) {
                    CrashReporter.logWarning("got potential sim-card account when trying to fetch normal ones:${accountType}")
                }
                accountTypes.add(accountType)
            }
        }

        accountTypes.addAll(getLocalAccountTypes())

        val simAccountTypes = setOf(
            "com.android.hihonor.sim",
            "vnd.sec.contact.sim",
            "vnd.sec.contact.sim2"
        )

        // removeAll returns true when at least one listed type was present, and only then does the
        // warning fire.
        if (accountTypes.removeAll(simAccountTypes)) {
            CrashReporter.logWarning("got sim-card accounts when trying to fetch normal ones")
        }
        return accountTypes
    }

    /**
     * Collects the ids of contacts having at least one raw contact whose account type is null or
     * allowed. Every raw contact row is scanned, and repeated contact ids collapse in the set. A
     * contact whose raw contacts are all under other types is absent here and is later treated as
     * a SIM contact.
     */
    @WorkerThread
    private fun getNormalAccountContactIds(): Set<Long> {
        val allowedAccountTypes = getNormalAccountTypes()
        val normalAccountContactIds = HashSet<Long>()

        val contentResolver = App.getInstance().contentResolver

        contentResolver.query(
            ContactsContract.RawContacts.CONTENT_URI,
            arrayOf(
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.ACCOUNT_TYPE
            ),
            null,
            null,
            null
        )?.use { cursor ->

            val accountTypeColumnIndex = cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)
            val contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)

            while (cursor.moveToNext()) {
                // isNull is checked first so that a missing account type stays null, which the
                // condition below accepts as normal.
                val accountType: String? =
                    if (cursor.isNull(accountTypeColumnIndex)) null else cursor.getString(accountTypeColumnIndex)

                if (accountType == null || allowedAccountTypes.contains(accountType)) {
                    normalAccountContactIds.add(cursor.getLong(contactIdColumnIndex))
                }
            }
        }

        return normalAccountContactIds
    }

    /**
     * Returns the first organization row of one contact that has a non-empty company or job title,
     * skipping rows where both are empty. Example: rows (null, "") then ("X", null) yield the
     * second. Returns null when no such row exists.
     */
    private fun getOrganization(id: String): OrganizationInfo? {
        App.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.CommonDataKinds.Organization.COMPANY,
                ContactsContract.CommonDataKinds.Organization.TITLE
            ),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, id),
            null
        )?.use {

            val companyColInd =
                it.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)
            val jobTitleColInd =
                it.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)

            while (it.moveToNext()) {
                val companyName = it.getString(companyColInd)
                val jobTitle = it.getString(jobTitleColInd)
                val organizationInfo = OrganizationInfo(jobTitle, companyName)
                if (!organizationInfo.isEmpty()) {
                    return organizationInfo
                }
            }
        }

        return null
    }

    /**
     * Reads one contact's numbers in cursor order and maps the platform phone type through
     * PhoneTypeUtils. Unlike getPhonesMap, it keeps duplicate numbers.
     */
    private fun getPhones(id: String): List<Phone> {
        val phones = ArrayList<Phone>()
        App.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE
            ),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, id),
            null
        )?.use {
            val phoneNumberColInd = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val phoneTypeColInd = it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
            while (it.moveToNext()) {

                val number = it.getString(phoneNumberColInd)
                val phoneType = it.getInt(phoneTypeColInd)
                phones.add(Phone(number, PhoneTypeUtils.getPhoneTypeByAndroidPhoneType(phoneType)));

                // Caps the list: with 25 phone rows, the loop stops right after adding the 20th
                // and returns 20.
                if (phones.size >= 20) break;
            }
        }

        return phones
    }

    /**
     * Returns all website rows of one contact as Website(url, type) in cursor order, or an empty
     * list when there are none.
     */
    private fun getWebsites(id: String): List<Website> {
        val websites = ArrayList<Website>()
        App.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Website.URL,
                ContactsContract.CommonDataKinds.Website.TYPE
            ),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + " = ?",
            arrayOf(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, id),
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val type = WebsiteTypeUtils.getType(
                    cursor.getInt(
                        cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Website.TYPE
                        )
                    )
                )
                val url = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL))
                websites.add(Website(url, type))
            }
        }

        return websites
    }

    /**
     * Returns true at the first photo data row whose contact id equals id. Returns false when no
     * such row exists or the query yields no cursor.
     */
    private fun hasPhoto(id: Long): Boolean {
        App.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, "" + id),
            null
        )?.use {

            val contactIdInd = it.getColumnIndex(ContactsContract.Data.CONTACT_ID)

            while (it.moveToNext()) {

                val currentContactId = it.getLong(contactIdInd)
                if (currentContactId == id) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Resolves a number to a full contact in three steps. A phone lookup gives the lookup key of
     * its first match, ContactUriCache turns that key into a contact URI, and a contacts query at
     * that URI gives a row that goes through enrichContact. A null input, and any step that yields
     * nothing, returns null.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @JvmStatic
    fun findContactByPhone(phoneNumber: String?): DeviceContactRecord? {
        if (phoneNumber == null) return null
        val cursor =
            ContactsHelper.queryPhoneLookup(App.getInstance(), phoneNumber, arrayOf(ContactsContract.Contacts.LOOKUP_KEY), null, null, null)
        cursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                val lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                if (null == lookupKey) return null
                val lookupUri = ContactUriCache.lookupContactUri(App.getInstance(), lookupKey, null)
                if (null == lookupUri) return null
                App.getInstance().contentResolver.query(
                    lookupUri,
                    arrayOf(
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.STARRED
                    ),
                    null,
                    null,
                    null
                )
                    ?.use {
                        // The return inside the loop means only the first row is ever used.
                        while (it.moveToNext()) {
                            val deviceContact = contactFromCursor(it)
                            return enrichContact(deviceContact)
                        }
                    }
            }
        }

        return null
    }

    /**
     * Resolves the key and id to a contact URI through ContactUriCache and loads that contact.
     * Returns null when no URI is found.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    @JvmStatic
    fun lookupContact(contactKey: String?, contactId: String?): DeviceContactRecord? {
        val uri = ContactUriCache.lookupContactUri(App.getInstance(), contactKey, contactId)
        if (null != uri) {
            return loadContact(uri)
        }
        return null
    }

    /**
     * Queries the four columns contactFromCursor needs at the given URI and enriches the first
     * row. Returns null for a null URI, a null cursor or an empty result.
     */
    @JvmStatic
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun loadContact(contactUri: Uri?): DeviceContactRecord? {
        if (null == contactUri) return null
        val cr = App.getInstance().contentResolver
        val cursor = cr.query(
            contactUri,
            arrayOf(
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.STARRED
            ),
            null,
            null,
            null
        ) ?: return null
        cursor.use {
            while (it.moveToNext()) {
                val deviceContact = contactFromCursor(it)
                return enrichContact(deviceContact)
            }
        }
        return null
    }

    /**
     * Fills one record through separate per-contact queries for each data kind and returns the
     * same instance. Unlike the bulk loop, it never sets isSimContact, it caps phones at 20
     * through getPhones, and it reads custom data without the phone-number filter.
     */
    private fun enrichContact(deviceContact: DeviceContactRecord): DeviceContactRecord {
        val contactId = deviceContact.contactId
        val contactIdStr = contactId.toString()
        deviceContact.customData = getCustomData(contactIdStr)
        deviceContact.phones = getPhones(contactIdStr)
        deviceContact.emails = getEmails(contactIdStr)
        deviceContact.websites = getWebsites(contactIdStr)
        deviceContact.addresses = getAddresses(contactIdStr)
        // Yields 0 when the contact has no raw contact under the filtered account, the same
        // default the bulk path uses.
        deviceContact.rawContactId = getRawContactId(contactIdStr)

        getOrganization(contactIdStr)?.also {
            deviceContact.company = it.companyName
            deviceContact.jobTitle = it.jobTitle
        }

        deviceContact.setHasPhoto(hasPhoto(contactId))

        deviceContact.setBirthday(getBirthday(contactIdStr))

        return deviceContact
    }

    /**
     * Maps the current row to a new record. The cursor must carry _ID, LOOKUP_KEY, DISPLAY_NAME
     * and STARRED, and the column indices are looked up again on each call. Any STARRED value
     * above 0 counts as starred.
     */
    private fun contactFromCursor(cursor: Cursor): DeviceContactRecord {

        val contactIdInd = cursor.getColumnIndex(ContactsContract.Contacts._ID)
        val contactKeyInd = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)
        val displayNameInd = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
        val starredInd = cursor.getColumnIndex(ContactsContract.Contacts.STARRED)

        val deviceContact = DeviceContactRecord().apply {
            this.contactId = cursor.getLong(contactIdInd)
            this.contactKey = cursor.getString(contactKeyInd)
            this.displayName = cursor.getString(displayNameInd)
            this.isStarred = cursor.getInt(starredInd) > 0
        }

        return deviceContact
    }

    /**
     * Returns one contact's postal addresses in cursor order, each built from street, city,
     * region, country and the type mapped by AddressTypeUtils. Returns an empty list when there
     * are none.
     */
    private fun getAddresses(contactIdStr: String): List<Address> {
        val addresses = ArrayList<Address>()

        App.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
            ),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                contactIdStr
            ),
            null
        )?.use {
            while (it.moveToNext()) {
                val addressType = AddressTypeUtils.getType(
                    it.getInt(
                        it.getColumnIndex(
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE
                        )
                    )
                )
                val street = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET
                    )
                )
                val city = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY
                    )
                )
                val region = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION
                    )
                )
                val country = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
                    )
                )
                val address = Address(street, city, region, country, addressType)
                addresses.add(address)
            }
        }
        return addresses
    }

    /**
     * Groups every postal address row by contact id, keeping cursor order within each list. With
     * isOnlyPhoneNumbers, only rows of contacts that have a phone number are queried.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun getAddressesMap(isOnlyPhoneNumbers: Boolean): LongSparseArray<ArrayList<Address>> {
        val addressesMap = LongSparseArray<ArrayList<Address>>()

        val cursor = if (isOnlyPhoneNumbers) {
            App.getInstance().contentResolver.query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
                arrayOf(
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    "1"
                ),
                null
            )
        } else {
            App.getInstance().contentResolver.query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                    ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                    ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + "= ?",
                arrayOf(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE),
                null
            )
        }

        cursor?.use {
            while (it.moveToNext()) {
                val contactId = it.getLong(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                    )
                )
                val addressType = AddressTypeUtils.getType(
                    it.getInt(
                        it.getColumnIndex(
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE
                        )
                    )
                )
                val street = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET
                    )
                )
                val city = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY
                    )
                )
                val region = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION
                    )
                )
                val country = it.getString(
                    it.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY
                    )
                )
                val address = Address(street, city, region, country, addressType)
                // get returns the contact's existing list or a new one, and put stores it, so the
                // first address of a contact creates its entry. Example: rows a, b, c for contacts
                // 3, 5, 3 give 3 -> [a, c] and 5 -> [b].
                val addresses = addressesMap.get(contactId, ArrayList<Address>())
                addresses.add(address)
                addressesMap.put(contactId, addresses)
            }
        }

        return addressesMap
    }

    /**
     * Maps each contact id to a birthday event start date, limited to contacts with a phone number
     * when isOnlyPhoneNumbers is true.
     */
    private fun getBirthDatesMap(isOnlyPhoneNumbers: Boolean): LongSparseArray<String> {
        val birthDatesMap = LongSparseArray<String>()
        val cursor = if (isOnlyPhoneNumbers) {
            App.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    ContactsContract.Data.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
                arrayOf(
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString(),
                    "1"
                ),
                null
            )
        } else {
            App.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    ContactsContract.Data.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = ?",
                arrayOf(
                    ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString()
                ),
                null
            )
        }

        cursor?.use {
            val contactIdCol = it.getColumnIndex(ContactsContract.Data.CONTACT_ID)
            val startDateCol = it.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)

            while (it.moveToNext()) {
                val contactId = it.getLong(contactIdCol)
                val startDate = it.getString(startDateCol)
                // Example: contact 4 has start dates "", A, B in that order. The empty one is
                // skipped, A is stored, and B is ignored because an entry now exists.
                if (birthDatesMap.get(contactId) == null && !startDate.isNullOrEmpty())
                    birthDatesMap.put(contactId, startDate)
            }
        }

        return birthDatesMap
    }

    /**
     * Custom "dormezo" data per contact, always limited to contacts that have a phone number. The
     * JSON is parsed on up to 10 threads, so the result map must be concurrent.
     */
    private fun getCustomDataMap(): Map<Long, DeviceCustomData> {
        // Each row's contact id and JSON are read on this thread before a task is queued, so no
        // parse task touches the cursor. The pool is shut down and awaited inside use, so the
        // cursor closes only after all rows were submitted.
        val executorService = Executors.newFixedThreadPool(10)
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(SyncField::class.java, SyncFieldGsonAdapter())
        val gson = gsonBuilder.create()
        val customDataMap = ConcurrentHashMap<Long, DeviceCustomData>()

        App.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DATA1),
            ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
            arrayOf("vnd.android.cursor.item/dormezo", "1"),
            null
        )?.use {
            val contactIdCol = it.getColumnIndex(ContactsContract.Data.CONTACT_ID)
            val dataCol = it.getColumnIndex(ContactsContract.Data.DATA1)

            while (it.moveToNext()) {
                val contactId = it.getInt(contactIdCol).toLong()
                val json = it.getString(dataCol)
                executorService.execute {
                    parseCustomDataInto(json, customDataMap, contactId, gson)
                }
            }
            executorService.shutdown()
            try {
                // An interruption is logged, and the map is returned with whichever parses had
                // finished.
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                Logger.logThrowable(e)
            }
        }

        return customDataMap
    }

    /**
     * Parses one JSON string and stores the result under contactId. A null string is skipped, and
     * a parse failure is logged and leaves the map unchanged. The parse is also skipped when the
     * map already holds an entry for that contact at the time of the check.
     */
    private fun parseCustomDataInto(
        json: String?,
        metaDataMap: ConcurrentHashMap<Long, DeviceCustomData>,
        contactId: Long,
        gson: Gson
    ) {
        json?.also {
            try {
                if (!metaDataMap.containsKey(contactId)) {
                    gson.fromJson(json, DeviceCustomData::class.java)?.also {
                        metaDataMap.put(contactId, it)
                    }
                }
            } catch (e: Exception) {
                Logger.logThrowable(e)
            }
        }
    }

    /**
     * Groups email rows by contact id in cursor order, turning a null address into an empty
     * string. It uses the same get/add/put grouping as getAddressesMap.
     */
    private fun getEmailsMap(isOnlyPhoneNumbers: Boolean): LongSparseArray<ArrayList<Email>> {
        val emailsMap = LongSparseArray<ArrayList<Email>>()

        val cursor = if (isOnlyPhoneNumbers) {
            App.getInstance().contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
                arrayOf(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "1"),
                null
            )
        } else {
            App.getInstance().contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + "= ?",
                arrayOf(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE),
                null
            )
        }

        cursor?.use {

            while (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
                val email = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)) ?: ""
                val newEmail = Email(EmailTypeUtils.getType(it.getInt(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))), email)

                val emails = emailsMap.get(id, ArrayList<Email>())
                emails.add(newEmail)
                emailsMap.put(id, emails)
            }
        }

        return emailsMap
    }

    /**
     * Keeps, per contact, the first organization row with a non-empty company or job title. Later
     * rows for that contact are ignored.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun getOrganizationsMap(isOnlyPhoneNumbers: Boolean): LongSparseArray<OrganizationInfo> {
        val organizationMap = LongSparseArray<OrganizationInfo>()

        val cursor = if (isOnlyPhoneNumbers) {
            App.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.TITLE
                ),
                ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
                arrayOf(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "1"),
                null
            )
        } else {
            App.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.TITLE
                ),
                ContactsContract.Data.MIMETYPE + " = ?",
                arrayOf(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE),
                null
            )
        }

        cursor?.use {
            val contactIdCol = it.getColumnIndex(ContactsContract.Data.CONTACT_ID)
            val companyCol =
                it.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)
            val jobTitleCol = it.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)

            while (it.moveToNext()) {
                val contactId = it.getLong(contactIdCol)
                val companyName = it.getString(companyCol)
                val jobTitle = it.getString(jobTitleCol)
                val organizationInfo = OrganizationInfo(jobTitle, companyName)

                if (organizationMap.get(contactId) == null && !organizationInfo.isEmpty())
                    organizationMap.put(contactId, organizationInfo)
            }
        }

        return organizationMap
    }

    /**
     * Groups phone numbers by contact id for all contacts, skipping any number already listed for
     * the same contact.
     */
    private fun getPhonesMap(): LongSparseArray<ArrayList<Phone>> {
        val phonesMap = LongSparseArray<ArrayList<Phone>>()
        App.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
            ),
            ContactsContract.Data.MIMETYPE + "= ?",
            arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE),
            null
        )?.use {

            while (it.moveToNext()) {

                val id = it.getLong(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                val number = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                val type = it.getInt(it.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))

                var phones = phonesMap.get(id, ArrayList<Phone>())
                val iterator = phones.iterator()
                var isContains = false
                // Duplicates are found by exact string match on the number, so "555 1234" and
                // "5551234" are both kept.
                while (iterator.hasNext()) {
                    val phone = iterator.next()
                    if (phone.getNumber() == number) {
                        isContains = true
                        break
                    }
                }

                if (isContains) continue

                phones.add(Phone(number, PhoneTypeUtils.getPhoneTypeByAndroidPhoneType(type)))

                if (phones.size >= 20) continue

                phonesMap.put(id, phones)
            }
        }
        return phonesMap
    }

    /**
     * Ids of contacts with a photo, as reported by ContactsHelper. A null result becomes an empty
     * set.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun getPhotoContactIds(): Set<Long> {
        return ContactsHelper.getContactIdsWithPhoto(App.getInstance()) ?: emptySet()
    }

    /**
     * Maps each contact id to the id of its raw contact under one fixed account name and type.
     * Only positive raw ids are stored, and when a contact has several such raw contacts the last
     * row read wins. On any exception, the entries added so far are returned.
     */
    private fun getRawContactIdsMap(): LongSparseArray<Long> {
        val rawContactsMap = LongSparseArray<Long>()
        try {
            val cursor = App.getInstance().contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(
                    ContactsContract.RawContacts._ID,
                    ContactsContract.RawContacts.CONTACT_ID
                ),
                ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                arrayOf("Sync.ME", "com.dormezo.contacts"),
                null
            )

            cursor?.use {
                while (it.moveToNext()) {
                    val rawContactId =
                        it.getLong(it.getColumnIndex(ContactsContract.RawContacts._ID))
                    if (rawContactId > 0) {
                        rawContactsMap.put(
                            it.getLong(it.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)),
                            rawContactId
                        )
                    }
                }
            }
        } catch (ex: Exception) {
        }
        return rawContactsMap
    }

    /**
     * Groups website rows by contact id in cursor order, limited to contacts with a phone number
     * when isOnlyPhoneNumbers is true.
     */
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    private fun getWebsitesMap(isOnlyPhoneNumbers: Boolean): LongSparseArray<ArrayList<Website>> {
        val websitesMap = LongSparseArray<ArrayList<Website>>()

        val cursor = if (isOnlyPhoneNumbers) {
            App.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Website.URL,
                    ContactsContract.CommonDataKinds.Website.TYPE,
                    ContactsContract.Data.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=?",
                arrayOf(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, "1"),
                null
            )
        } else {
            App.getInstance().contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Website.URL,
                    ContactsContract.CommonDataKinds.Website.TYPE,
                    ContactsContract.Data.CONTACT_ID
                ),
                ContactsContract.Data.MIMETYPE + "= ?",
                arrayOf(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE),
                null
            )
        }

        cursor?.use {

            while (it.moveToNext()) {
                val id = it.getLong(it.getColumnIndex(ContactsContract.Data.CONTACT_ID))
                val type = WebsiteTypeUtils.getType(it.getInt(it.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)))
                val url = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL))
                val newWebsite = Website(url, type)

                var websites = websitesMap.get(id, ArrayList<Website>())
                websites.add(newWebsite)
                websitesMap.put(id, websites)
            }
        }

        return websitesMap
    }

    /**
     * Per-contact counterpart of getBirthDatesMap: returns the first non-empty birthday start
     * date, or null when there is none.
     */
    private fun getBirthday(contactIdStr: String): String? {
        App.getInstance().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Event.START_DATE,
                ContactsContract.Data.CONTACT_ID
            ),
            ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + "=?",
            arrayOf(
                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString(),
                contactIdStr
            ),
            null
        )?.use {
            val startDateCol = it.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)

            while (it.moveToNext()) {
                val startDate = it.getString(startDateCol)
                if (!startDate.isNullOrEmpty())
                    return startDate
            }
        }

        return null
    }

    /**
     * Opens the contact's photo by lookup key through ContactsHelper, at full size or not
     * according to the flag. A non-null stream belongs to the caller, who must close it.
     */
    @JvmStatic
    @RequiresPermission(Manifest.permission.READ_CONTACTS)
    fun openDisplayImage(
        contactKey: String,
        isFullDisplayImage: Boolean
    ): InputStream? {
        return ContactsHelper.openContactPhotoStream(App.getInstance(), contactKey, isFullDisplayImage)
    }

    /**
     * Per-contact counterpart of getRawContactIdsMap, using the same account filter. Returns 0
     * when nothing matches, the cursor is null or the query throws.
     */
    @WorkerThread
    fun getRawContactId(contactId: String): Long {
        var rawContactId: Long = 0
        try {
            App.getInstance().contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(ContactsContract.RawContacts._ID),
                ContactsContract.RawContacts.CONTACT_ID + "=? AND " +
                        ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " +
                        ContactsContract.RawContacts.ACCOUNT_TYPE + "=?",
                arrayOf(contactId, "Sync.ME", "com.dormezo.contacts"),
                null
            )?.use { cursor ->

                if (cursor.moveToFirst()) {
                    // Only the first row is read, even if several raw contacts match.
                    rawContactId =
                        cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID))
                }
            }
        } catch (ex: Exception) {
        }
        return rawContactId
    }

    /**
     * Deletes the raw contact with the given id. The CALLER_IS_SYNCADAPTER parameter makes the
     * provider remove the row outright instead of only marking it deleted.
     */
    fun deleteRawContact(rawContactId: Long) {
        App.getInstance().contentResolver.delete(
            ContactsContract.RawContacts.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .build(),
            ContactsContract.RawContacts._ID + " = ?",
            arrayOf(rawContactId.toString())
        )
    }

    /**
     * Holds the company and job title from one organization row; either may be null.
     */
    private class OrganizationInfo(val jobTitle: String?, val companyName: String?) {
        /**
         * Empty when both fields are null or empty. For example, (null, "") is empty and ("", "X")
         * is not.
         */
        fun isEmpty(): Boolean {
            return jobTitle.isNullOrEmpty() && companyName.isNullOrEmpty()
        }
    }

    /**
     * Builds one record per contact id for contacts whose email rows report no phone number, each
     * with its display name and all of its emails. Only contactId, displayName and emails are set,
     * and the returned values come in no defined order.
     */
    fun getEmailOnlyContacts(): Collection<DeviceContactRecord> {
        val hashMap: HashMap<Int, DeviceContactRecord> = HashMap()
        App.getInstance().contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.Data.DATA4,
                ContactsContract.Data.DISPLAY_NAME
            ),
            "${ContactsContract.Data.MIMETYPE}= ? AND ${ContactsContract.Data.HAS_PHONE_NUMBER}=?",
            arrayOf(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "0"),
            null
        )?.use {
            while (it.moveToNext()) {
                // The contact id is read as an Int, used as the map key and widened to Long for
                // the record.
                val id = it.getInt(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
                val contactAlreadyStored = hashMap[id]
                // The first row of a contact creates its record and supplies the display name.
                // Later rows only add emails.
                val contact = if (contactAlreadyStored == null) {
                    val createdContact = DeviceContactRecord()
                    createdContact.contactId = id.toLong()
                    createdContact.displayName = it.getString(it.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                    hashMap[id] = createdContact
                    createdContact
                } else {
                    contactAlreadyStored
                }
                val email = it.getString(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)) ?: ""
                val newEmail = Email(EmailTypeUtils.getType(it.getInt(it.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))), email)
                // Reuses the list already on the record when it is mutable, so the first email of
                // a contact starts a new ArrayList that later rows extend.
                val emails = contact.emails as? MutableList<Email> ?: ArrayList()
                emails.add(newEmail)
                contact.emails = emails
            }
        }
        return hashMap.values
    }

    /**
     * Collects the strings in the "number" column of the provider at a fixed URI, which is queried
     * with all columns. Any exception is logged, and the numbers read so far are returned.
     */
    fun getSimContactNumbers(): Set<String> {
        val simContactNumbers = HashSet<String>()
        try {
            val uri = Uri.parse("content://icc/adn")
            App.getInstance().contentResolver.query(
                uri, null, null, null, null
            )?.use { cursor ->
                try {
                    val numberColumn = cursor.getColumnIndex("number");
                    // getColumnIndex returns -1 for a missing column, so a provider without it
                    // yields an empty set rather than an exception.
                    if (numberColumn >= 0) {
                        while (cursor.moveToNext()) {
                            val extractedPhoneNumber = cursor.getString(numberColumn)
                            simContactNumbers.add(
                                extractedPhoneNumber
                            )
                        }
                    }
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }

            }
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
        return simContactNumbers
    }
}
