/*
 * Keeps the caller ID records of this device in an OrmLite SQLite database and reaches the main
 * Room database through DBProvider for offline caller IDs, top spammers, offline social networks
 * and locations. Each history table holds one ContactIdEntity subclass whose rows are found by the
 * phone number column. The extra info an entity carries (social networks, premium metadata,
 * location) is written by saveExtras after each insert and read back by attachExtras on selected
 * lookups, matched by the same number. A volatile in-memory set of spam numbers backs isSpamPhone,
 * and every write to the spam table sets it back to null. Calls marked WorkerThread run database
 * I/O and belong off the main thread.
 */
package com.dormezo.caller_id.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import app.callerid.db.GeoLocation2
import app.callerid.db.OfflineCallerId
import app.callerid.db.OfflineSocialNetwork
import app.callerid.db.TopSpammer
import com.dormezo.caller_id.db.entities.BaseContactIdEntity
import com.dormezo.caller_id.db.entities.CallAffiliateEntity
import com.dormezo.caller_id.db.entities.CallerIdEntity
import com.dormezo.caller_id.db.entities.ContactIdEntity
import com.dormezo.caller_id.db.entities.PremiumMetadataEntity
import com.dormezo.caller_id.db.entities.SearchEntity
import com.dormezo.caller_id.db.entities.SenderIdEntity
import com.dormezo.caller_id.db.entities.SocialNetworkEntity
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.caller_id.db.entities.SuggestedNameEntity
import com.dormezo.caller_id.db.entities.URLAffiliateEntity
import com.dormezo.caller_id.db.entities.WhiteListEntity
import com.dormezo.db.DBProvider
import com.dormezo.syncmeapp.App
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * Local caller ID store: call history, spam list, searches, SMS senders and the info found for
 * their numbers. Offline caller IDs, top spammers and locations live in the main Room database.
 */
object CallerIdDBManager {

    /**
     * The OrmLite file; it is separate from the Room database that roomDb returns.
     */
    private const val DB_NAME = "com_dormezo_caller_id.db"
    /**
     * Raising this makes OrmLite call onUpgrade on devices that already have the file.
     */
    private const val DB_VERSION = 1

    /**
     * Every class listed here gets its own table: the history entity classes from DERIVED_CLASSES
     * plus the tables that hold extra info.
     */
    private val TABLE_CLASSES: List<Class<*>> = ContactIdEntity.DERIVED_CLASSES + listOf(
            SocialNetworkEntity::class.java, SuggestedNameEntity::class.java, PremiumMetadataEntity::class.java,
            CallAffiliateEntity::class.java, URLAffiliateEntity::class.java)

    /**
     * Create and upgrade share one path that only adds tables which do not exist yet.
     */
    private class Helper(context: Context) : OrmLiteSqliteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
            createTables(connectionSource)
        }

        // Existing tables keep their columns as they are; only classes newly added to
        // TABLE_CLASSES get a table.
        override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
            createTables(connectionSource)
        }

        private fun createTables(connectionSource: ConnectionSource) {
            for (clazz in TABLE_CLASSES) {
                // Does nothing for a table that already exists, so running this again is harmless.
                TableUtils.createTableIfNotExists(connectionSource, clazz)
            }
        }
    }

    /**
     * The database is opened on first use, with the application context, so this object holds no
     * activity.
     */
    private val helper: Helper by lazy { Helper(App.getAppContext()) }

    /** Normalized numbers on the spam list; null until first read. */
    @Volatile
    private var spamPhonesCache: HashSet<String>? = null

    /**
     * Every table in this database uses a Long id, so the DAO type is fixed to Long keys.
     */
    @WorkerThread
    fun <T> getDao(clazz: Class<T>): Dao<T, Long> = helper.getDao<Dao<T, Long>, T>(clazz)

    /**
     * Read on every access rather than stored in a field.
     */
    private val roomDb get() = DBProvider.instance.database

    // ---- call history ----

    @WorkerThread
    fun addCallerId(callerIdEntity: CallerIdEntity) {
        // Goes through addEntity, so the extra info is stored along with the row.
        addEntity(callerIdEntity)
    }

    @WorkerThread
    fun addCallerIds(callerIds: Collection<CallerIdEntity>) {
        val dao = getDao(CallerIdEntity::class.java)
        // All inserts run inside one batch call; only the rows are written, and saveExtras is not
        // called for them.
        dao.callBatchTasks {
            callerIds.forEach { dao.create(it) }
        }
    }

    /** All calls, newest first. */
    @WorkerThread
    fun getCallerIds(): MutableList<CallerIdEntity>? =
            getDao(CallerIdEntity::class.java).queryBuilder()
                    .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                    .query()

    /**
     * Returns null when the table is empty.
     */
    @WorkerThread
    fun getMostRecentCallerIdEntity(): CallerIdEntity? =
            getDao(CallerIdEntity::class.java).queryBuilder()
                    .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                    .queryForFirst()

    /** Calls made after [sinceTimestamp], newest first. */
    @WorkerThread
    fun getRecentCallerIdItems(sinceTimestamp: Long): List<CallerIdEntity>? =
            getDao(CallerIdEntity::class.java).queryBuilder()
                    .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                    .where().gt(ContactIdEntity.TIMESTAMP_COLUMN, sinceTimestamp)
                    .query()

    /** Time of the last call with the number, or -1 when there was none. */
    @WorkerThread
    fun getLastCall(phoneNumber: String?): Long {
        // -1 means no call was found; a null number counts as no call.
        if (phoneNumber == null) return -1
        val last = getDao(CallerIdEntity::class.java).queryBuilder()
                .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                .where().eq(BaseContactIdEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
                .queryForFirst()
        // The newest matching row's timestamp, or -1 when the number has no history.
        return last?.timestamp ?: -1
    }

    /** The call history entries, newest first. */
    @WorkerThread
    fun getAllContactIdEntities(): List<ContactIdEntity> = getCallerIds() ?: emptyList()

    // ---- searches and SMS senders ----

    @WorkerThread
    fun addSearch(searchEntity: SearchEntity) {
        addEntity(searchEntity)
    }

    /** The latest search of the number, with its stored extra info. */
    @WorkerThread
    fun getSearchContactEntity(phoneNumber: String?): SearchEntity? {
        // The lookup uses the number exactly as given, so callers pass it in the same form it was
        // stored in.
        if (phoneNumber == null) return null
        val entity = getDao(SearchEntity::class.java).queryBuilder()
                .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                .where().eq(BaseContactIdEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
                .queryForFirst()
        // Only a found entity gets its extras attached; null is returned as it is.
        return entity?.also { attachExtras(it) }
    }

    @WorkerThread
    fun addSenderId(senderIdEntity: SenderIdEntity) {
        // Also stores the extra info the sender entity carries.
        addEntity(senderIdEntity)
    }

    // ---- spam and white list ----

    /** True when the number is on the spam list itself or falls in a blocked number series. */
    @WorkerThread
    fun isSpamPhone(phoneNumber: String?): Boolean {
        // A null number is never spam.
        if (phoneNumber == null) return false
        val phones = getSpamPhonesSet()
        // Checks the exact hash lookup first, then scans every entry that is a series. The cost of
        // the scan grows with the size of the spam list.
        return phones.contains(phoneNumber) || phones.any { isNumberSeries(it) && isInNumberSeries(phoneNumber, it) }
    }

    /** A blocked number series is stored on the spam list as its leading digits followed by '*'. */
    fun isNumberSeries(phoneNumber: String?): Boolean = phoneNumber != null && phoneNumber.endsWith("*")

    /** The series entry for typed leading digits (a leading '+' kept), or null when no digit was typed. */
    fun toNumberSeries(typed: String?): String? {
        // A null or blank input gives null, as does text with no digits.
        val text = typed?.trim() ?: return null
        val digits = text.filter { it.isDigit() }
        if (digits.isEmpty()) return null
        // Example: " +1 (212) " is trimmed to "+1 (212)", the digits "1212" are kept with the
        // leading '+', and the result is "+1212*".
        return (if (text.startsWith("+")) "+" else "") + digits + "*"
    }

    /**
     * A '+' series matches the start of the normalized number; a series without '+' matches the
     * number's digits with or without the country code, or its national form (e.g. with a trunk 0).
     */
    private fun isInNumberSeries(normalizedNumber: String, series: String): Boolean {
        // Strips the trailing '*', which isNumberSeries has already checked.
        val prefix = series.dropLast(1)
        // normalized numbers are E164 digits without the '+'
        if (prefix.startsWith("+")) return ("+" + normalizedNumber.removePrefix("+")).startsWith(prefix)
        // A series without '+' matches the normalized digits, so "1212*" matches "12125550100"
        // directly.
        if (normalizedNumber.removePrefix("+").startsWith(prefix)) return true
        // If the number cannot be parsed, the national-form checks cannot run and the number does
        // not match.
        val parsed = app.contacts.util.PhoneNumbers.parsePhone(normalizedNumber) ?: return false
        val util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
        val national = util.format(parsed.phoneNumber, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat.NATIONAL).filter { it.isDigit() }
        // Tries the national format with non-digits removed, then the national significant number.
        // For example, "212*" matches "12125550100" through its national significant number
        // "2125550100".
        return national.startsWith(prefix) || util.getNationalSignificantNumber(parsed.phoneNumber).startsWith(prefix)
    }

    @WorkerThread
    fun getSpam(phoneNumber: String?): SpamCallEntity? {
        if (phoneNumber == null) return null
        val entity = getDao(SpamCallEntity::class.java).queryBuilder()
                .where().eq(BaseContactIdEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
                .queryForFirst()
        // Attaches the stored social networks, premium data and location to the spam entry before
        // returning it.
        return entity?.also { attachExtras(it) }
    }

    @WorkerThread
    fun getAllSpamPhones(): List<SpamCallEntity> =
            getDao(SpamCallEntity::class.java).queryBuilder()
                    .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                    .query()

    /** Stores the number as spam, replacing an older entry of the same number. */
    @WorkerThread
    fun addSpamPhone(spamCallEntity: SpamCallEntity) {
        // A missing timestamp becomes the insertion time, so the entry sorts into the newest-first
        // spam list.
        if (spamCallEntity.timestamp == 0L) {
            spamCallEntity.timestamp = System.currentTimeMillis()
        }
        // Deletes every older row with this number first, so a number added through here has one
        // spam row. An entity with a null number is inserted without that delete.
        spamCallEntity.phoneNumber?.let { deleteByPhoneNumber(SpamCallEntity::class.java, it) }
        addEntity(spamCallEntity)
        // The next isSpamPhone rebuilds the set, which now holds the new number.
        spamPhonesCache = null
    }

    @WorkerThread
    fun addAllSpamPhones(spamCallEntities: Collection<SpamCallEntity>) {
        val dao = getDao(SpamCallEntity::class.java)
        // All entities without a timestamp get the same time, taken once before the batch.
        val now = System.currentTimeMillis()
        dao.callBatchTasks {
            spamCallEntities.forEach {
                if (it.timestamp == 0L) it.timestamp = now
                // Unlike addSpamPhone, no older row of the same number is deleted first, so the
                // same number can end up in more than one row.
                dao.create(it)
                saveExtras(it)
            }
        }
        // Cleared after the batch, so the next spam check sees every added number.
        spamPhonesCache = null
    }

    @WorkerThread
    fun removeSpamPhoneByPhoneNumber(phoneNumber: String) {
        // Removes every row with this number, however many were added.
        deleteByPhoneNumber(SpamCallEntity::class.java, phoneNumber)
        spamPhonesCache = null
    }

    /**
     * A property rather than a function, so each read queries the table again, newest first.
     */
    val allWhitelistPhones: List<WhiteListEntity>
        @WorkerThread
        get() = getDao(WhiteListEntity::class.java).queryBuilder()
                .orderBy(ContactIdEntity.TIMESTAMP_COLUMN, false)
                .query()

    private fun getSpamPhonesSet(): HashSet<String> {
        // Returns the cached set as long as no spam write or clearCache has reset it.
        spamPhonesCache?.let { return it }
        val phones = HashSet<String>()
        // Reads only the phone number column; rows with a null number are left out of the set.
        getDao(SpamCallEntity::class.java).queryBuilder()
                .selectColumns(BaseContactIdEntity.PHONE_NUMBER_COLUMN)
                .query()
                .forEach { entity -> entity.phoneNumber?.let { phones.add(it) } }
        spamPhonesCache = phones
        return phones
    }

    /** Drops the in-memory spam list so the next lookup reads the database again. */
    fun clearCache() {
        // Needed when the spam table changes by some path other than this object's spam methods.
        spamPhonesCache = null
    }

    // ---- updates across the history tables ----

    /** Writes the caller info of each entity to the rows of its table that have the same number. */
    @WorkerThread
    fun updateCallerIdTablesWithCallerIdInfo(vararg contactIdEntities: ContactIdEntity) {
        for (entity in contactIdEntities) {
            // Entities without a number are skipped, because the number is what selects the rows
            // to update.
            val phoneNumber = entity.phoneNumber ?: continue
            // Updates only the table of the entity's own class, so a CallerIdEntity changes
            // history rows and not spam rows.
            val builder = getDao(entity.javaClass).updateBuilder()
            // Text values are wrapped in SelectArg so they are sent as bound parameters; numbers
            // and booleans are passed as plain values.
            builder.updateColumnValue(BaseContactIdEntity.NAME_COLUMN, SelectArg(entity.name))
            builder.updateColumnValue(BaseContactIdEntity.THUMBNAIL_PATH_COLUMN, SelectArg(entity.thumbnailPath))
            builder.updateColumnValue(BaseContactIdEntity.PHOTO_PATH_COLUMN, SelectArg(entity.photoPath))
            builder.updateColumnValue(BaseContactIdEntity.REPORTED_AS_SPAM_COLUMN, entity.reportedAsSpam)
            builder.updateColumnValue(BaseContactIdEntity.IS_BIG_SPAMMER_COLUMN, entity.isBigSpammer)
            builder.updateColumnValue(ContactIdEntity.IS_DEVICE_CONTACT_COLUMN, entity.isDeviceContact)
            builder.updateColumnValue(ContactIdEntity.CONTACT_KEY_COLUMN, SelectArg(entity.contactKey))
            // The rows have now been filled, so none of them is marked for another fetch.
            builder.updateColumnValue(ContactIdEntity.IS_FETCH_RETRY_REQUIRED_COLUMN, false)
            builder.where().eq(BaseContactIdEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
            // Updates every row with this number in that table, not only the row the entity came
            // from.
            builder.update()
            // Replaces the stored extra info for the number with what this entity carries.
            saveExtras(entity)
        }
    }

    @WorkerThread
    fun updateExistingContactIdEntities(contactIdEntities: List<ContactIdEntity>) {
        for (entity in contactIdEntities) {
            // Updates each row by its id, through the DAO of the entity's own class.
            getDao(entity.javaClass).update(entity)
        }
    }

    @WorkerThread
    fun deleteContactIdEntitiesUsingIds(contactIdEntities: List<ContactIdEntity>) {
        // Each class has its own table and DAO, so ids are deleted per class. For example, two
        // CallerIdEntity rows and one SpamCallEntity row make two deleteIds calls.
        for ((clazz, entities) in contactIdEntities.groupBy { it.javaClass }) {
            getDao(clazz).deleteIds(entities.map { it._id })
        }
        // Only deleting spam rows changes the spam set, so the cache is cleared only then.
        if (contactIdEntities.any { it is SpamCallEntity }) {
            spamPhonesCache = null
        }
    }

    // ---- suggested names ----

    @WorkerThread
    fun getSuggestedNameEntity(phoneNumber: String?): SuggestedNameEntity? {
        if (phoneNumber == null) return null
        return getDao(SuggestedNameEntity::class.java).queryBuilder()
                .where().eq(SuggestedNameEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
                .queryForFirst()
    }

    @WorkerThread
    fun addUpdateSuggestedPhone(suggestedNameEntity: SuggestedNameEntity) {
        // Updates the row when its id already exists and inserts it otherwise.
        getDao(SuggestedNameEntity::class.java).createOrUpdate(suggestedNameEntity)
    }

    @WorkerThread
    fun getPhoneToSuggestedNameEntityMap(): HashMap<String, SuggestedNameEntity> {
        val all = getDao(SuggestedNameEntity::class.java).queryForAll()
        val map = HashMap<String, SuggestedNameEntity>(all.size)
        // Rows with a null number are skipped; if two rows share a number, the later one in query
        // order wins.
        all.forEach { entity -> entity.phoneNumber?.let { map[it] = entity } }
        return map
    }

    /** Shows the name the user suggested for the number in place of the offline one. */
    @WorkerThread
    fun addSuggestedNameToContactIdEntity(offlineCallerId: OfflineCallerId) {
        // A blank suggested name counts as none, and the offline caller ID is then left unchanged.
        val suggestedName = getSuggestedNameEntity(offlineCallerId.phoneNumber)?.suggestedName
        if (!suggestedName.isNullOrBlank()) {
            offlineCallerId.name = suggestedName
            // Marks that the name came from the user, not from the offline data.
            offlineCallerId.suggestedNameAdded = true
        }
    }

    // ---- extra info of a number ----

    @WorkerThread
    fun getSocialNetworksByPhone(phoneNumber: String?): List<SocialNetworkEntity>? {
        // Returns null for a null number; a known number with no networks gives an empty list.
        if (phoneNumber == null) return null
        return getDao(SocialNetworkEntity::class.java).queryBuilder()
                .where().eq(SocialNetworkEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
                .query()
    }

    @WorkerThread
    fun getPremiumMetadata(phoneNumber: String?): PremiumMetadataEntity? {
        if (phoneNumber == null) return null
        return getDao(PremiumMetadataEntity::class.java).queryBuilder()
                .where().eq(PremiumMetadataEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
                .queryForFirst()
    }

    @WorkerThread
    fun getGeoLocation(phoneNumber: String): GeoLocation2? = roomDb.geoLocationDao.getByPhoneNumber(phoneNumber)

    // ---- offline caller IDs and top spammers (main database) ----

    @WorkerThread
    fun getOfflineCallerIdByPhone(phoneNumber: String?): OfflineCallerId? =
            phoneNumber?.let { roomDb.offlineCallerIdDao.getEnrichedByPhoneNumber(it) }

    @WorkerThread
    fun replaceOfflineCallerIds(offlineCallerIds: List<OfflineCallerId>?) {
        // Passes the whole list to the DAO's replaceAll, null included.
        roomDb.offlineCallerIdDao.replaceAll(offlineCallerIds)
    }

    @WorkerThread
    fun getOfflineSocialNetworksByPhone(phoneNumber: String): List<OfflineSocialNetwork>? =
            roomDb.offlineSocialNetworkDao.getByPhoneNumber(phoneNumber)

    @WorkerThread
    fun insertOfflineSocialNetworks(socialNetworks: Collection<OfflineSocialNetwork>) {
        roomDb.offlineSocialNetworkDao.replaceAll(socialNetworks)
    }

    @WorkerThread
    fun getAllTopSpammers(): List<TopSpammer> = roomDb.topSpammersDao.getAll()

    /**
     * Has no worker-thread annotation, as the LiveData delivers its values to observers later.
     */
    fun getAllTopSpammersAsLiveData(): LiveData<List<TopSpammer>> = roomDb.topSpammersDao.observeAll()

    @WorkerThread
    fun getTopSpammerByPhone(phoneNumber: String?): TopSpammer? =
            phoneNumber?.let { roomDb.topSpammersDao.getByPhoneNumber(it) }

    @WorkerThread
    fun updateTopSpammers(topSpammers: List<TopSpammer>) {
        roomDb.topSpammersDao.mergeAll(topSpammers)
    }

    @WorkerThread
    fun updateTopSpammerAsBlockedOrNot(topSpammer: TopSpammer, block: Boolean) {
        // The in-memory flag changes only when the DAO reports that the update succeeded, so the
        // object and the table stay in agreement.
        if (roomDb.topSpammersDao.updateBlocked(topSpammer, block)) {
            topSpammer.isBlocked = block
        }
    }

    @WorkerThread
    fun removePhoneNumbersFromTopSpammers(phoneNumbers: Set<String>) {
        // Removes the top spammers whose numbers are in the set.
        roomDb.topSpammersDao.deleteByPhoneNumbers(phoneNumbers)
    }

    // ---- helpers ----

    private fun <T : ContactIdEntity> addEntity(entity: T) {
        // Inserts through the DAO of the entity's concrete class, then stores its extras keyed by
        // its number.
        getDao(entity.javaClass).create(entity)
        saveExtras(entity)
    }

    private fun <T : ContactIdEntity> deleteByPhoneNumber(clazz: Class<T>, phoneNumber: String) {
        // Deletes every row with the exact number in the given class's table.
        val builder = getDao(clazz).deleteBuilder()
        builder.where().eq(BaseContactIdEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
        builder.delete()
    }

    /** Stores the social networks, premium counts and location the entity carries. */
    private fun saveExtras(entity: ContactIdEntity) {
        // Without a number there is nothing to key the extras by, so nothing is written.
        val phoneNumber = entity.phoneNumber ?: return
        // A null list leaves the stored networks as they are. An empty list deletes them all and
        // inserts none.
        entity.socialNetworks?.let { networks ->
            val dao = getDao(SocialNetworkEntity::class.java)
            val deleteBuilder = dao.deleteBuilder()
            deleteBuilder.where().eq(SocialNetworkEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
            deleteBuilder.delete()
            networks.forEach {
                // Each row's id is reset and the entity's number is copied onto it before insert,
                // so all rows for this entity point at its number.
                it._id = 0
                it.phoneNumber = phoneNumber
                dao.create(it)
            }
        }
        // Premium data is likewise replaced as a whole: the old rows for the number are deleted
        // and one new row is inserted.
        entity.premiumMetadataEntity?.let { premium ->
            val dao = getDao(PremiumMetadataEntity::class.java)
            val deleteBuilder = dao.deleteBuilder()
            deleteBuilder.where().eq(PremiumMetadataEntity.PHONE_NUMBER_COLUMN, SelectArg(phoneNumber))
            deleteBuilder.delete()
            premium._id = 0
            premium.phoneNumber = phoneNumber
            dao.create(premium)
        }
        // The location goes to the Room database, not to the OrmLite file.
        entity.geoLocation?.let { roomDb.geoLocationDao.insert(it) }
    }

    /**
     * Entities without a number are returned unchanged.
     */
    private fun attachExtras(entity: ContactIdEntity) {
        val phoneNumber = entity.phoneNumber ?: return
        // Each field is overwritten even when the stored value is null, so values the entity held
        // in memory are replaced by what the database has.
        entity.socialNetworks = getSocialNetworksByPhone(phoneNumber)?.toMutableList()
        entity.premiumMetadataEntity = getPremiumMetadata(phoneNumber)
        entity.geoLocation = getGeoLocation(phoneNumber)
    }
}
