/*
 * Keeps one lazily opened Room database for the whole app and exposes its DAOs. The shared
 * instance opens it in one of two ways: through initialize with a caller's context, or on the
 * first read of database with the context from App. open is synchronized and returns the stored
 * database when one exists, so concurrent first calls build it only once. The quick message DAO is
 * protected and reached through getQuickMessageTextDao, which runs the preset prefill before
 * returning it and so belongs on a worker thread.
 */
package com.dormezo.db

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.AutoMigrationSpec
import app.callerid.db.GeoLocationDao
import app.callerid.db.OfflineCallerIdDao
import app.callerid.db.OfflineSocialNetworkDao
import app.callerid.db.TopSpammerDao
import app.db.giftsms.FreeGiftSentSmsDao
import app.sync.pending.PendingGooglePeopleDao
import app.themes.db.PhoneThemeDao
import app.themes.db.ThemeDao
import app.themes.db.ThemeResourceDao
import com.dormezo.syncmeapp.App
import converters.DateThemeConverters
import cynozo.QuickMessageTextDao
import db.wrongmatch.WrongMatchesDao
import experiment.dao.ExperimentsDao
import favorites_speed_dial.FavoriteSpeedDialDao
import missed_call_assistant_auto_reply_exclusion_list.MissedCallAssistantAutoReplyExclusionListDao
import missedcall.db.MissedCallExactTimeDao
import missedcall.db.MissedCallPendingTriggerDao
import missedcall.db.MissedCallTriggerCountDao
import pending_missed_call_auto_reply.PendingMissedCallAutoReplyDao
import phonenumbers.AppUsersPhoneNumbersDao
import remind_me_later.RemindMeLaterDao

/**
 * Holds the app's main Room database. Its implementation is the kept DBProvider_MainDatabase_Impl,
 * found by Room through the class name.
 */
class DBProvider private constructor() {

    /**
     * DateThemeConverters is registered on the database class, so its conversions apply to every
     * DAO and entity of this database.
     */
    @TypeConverters(DateThemeConverters::class)
    internal abstract class MainDatabase : RoomDatabase() {
        abstract val appUsersPhoneNumbersDao: AppUsersPhoneNumbersDao
        abstract val experimentDao: ExperimentsDao
        abstract val favoriteSpeedDialDao: FavoriteSpeedDialDao
        abstract val freeGiftSentSmsDao: FreeGiftSentSmsDao
        abstract val geoLocationDao: GeoLocationDao
        abstract val missedCallAssistantAutoReplyExclusionListDao: MissedCallAssistantAutoReplyExclusionListDao
        abstract val braveTiaExactTimeDao: MissedCallExactTimeDao
        abstract val braveTiaPendingTriggerDao: MissedCallPendingTriggerDao
        abstract val braveTiaTriggerCountDao: MissedCallTriggerCountDao
        abstract val offlineCallerIdDao: OfflineCallerIdDao
        abstract val offlineSocialNetworkDao: OfflineSocialNetworkDao
        abstract val pendingGooglePeopleToDeleteDao: PendingGooglePeopleDao
        abstract val pendingMissedCallAutoReplyDao: PendingMissedCallAutoReplyDao
        abstract val phoneToThemeDao: PhoneThemeDao
        /**
         * Protected, so code outside the database class cannot skip the prefill that
         * getQuickMessageTextDao performs on each call.
         */
        protected abstract val quickMessageTextDao: QuickMessageTextDao
        abstract val remindMeLaterDao: RemindMeLaterDao
        abstract val themeDao: ThemeDao
        abstract val themeResourceDao: ThemeResourceDao
        abstract val topSpammersDao: TopSpammerDao
        abstract val wrongMatchesDao: WrongMatchesDao

        /** The quick message DAO is handed out only after the preset messages are stored. */
        @WorkerThread
        fun getQuickMessageTextDao(context: Context): QuickMessageTextDao {
            val dao = quickMessageTextDao
            dao.prefillPresets(context)
            return dao
        }
    }

    /** Spec of the 5 to 6 and 6 to 7 auto migrations; they need no table renames or deletes. */
    class MigrationSpec : AutoMigrationSpec

    /**
     * Volatile so the unlocked read in database sees a database stored by open on another thread.
     */
    @Volatile
    private var db: MainDatabase? = null

    /**
     * Fast path without locking; only a null read falls into the synchronized open.
     */
    internal val database: MainDatabase
        get() = db ?: open(App.getAppContext())

    fun initialize(context: Context) {
        open(context)
    }

    @Synchronized
    private fun open(context: Context): MainDatabase {
        // Second check under the lock: a thread that waited while another thread opened the
        // database returns that one instead of building a second.
        db?.let { return it }
        // The application context keeps the database from holding on to a short-lived activity
        // context.
        val created = Room.databaseBuilder(context.applicationContext, MainDatabase::class.java, DB_NAME).build()
        db = created
        return created
    }

    @WorkerThread
    fun getQuickMessageTextDao(context: Context): QuickMessageTextDao = database.getQuickMessageTextDao(context)

    companion object {
        // This is the file name Room opens; changing it would open a different, empty database
        // file.
        private const val DB_NAME = "com_dormezo_main.db"

        @JvmStatic
        val instance = DBProvider()
    }
}
