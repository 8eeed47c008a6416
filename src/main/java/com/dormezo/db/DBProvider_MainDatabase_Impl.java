/*
 * Describes a twenty-table SQLite database for Room and keeps its on-disk schema at version 8,
 * handing out one lazily built DAO object per DAO interface. When a connection is first opened,
 * the RoomOpenHelper built in createOpenHelper creates the tables on a new file or runs the
 * Migration objects from getAutoMigrations on an older one. It then compares every table with the
 * structure expected in onValidateSchema before the connection is used. The same table names
 * appear in createAllTables, dropAllTables, clearAllTables, createInvalidationTracker and the
 * validation blocks, so a schema change has to touch all of them together. Every DAO getter locks
 * on this instance for its one-time construction, and each DAO receives this database so its
 * queries run through the shared open helper.
 */
package com.dormezo.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import phonenumbers.AppUsersPhoneNumbersDao;
import app_users_phone_numbers.AppUsersPhoneNumbersDao_Impl;
import app.callerid.db.GeoLocationDao;
import app.callerid.db.GeoLocationDaoImpl;
import app.callerid.db.OfflineCallerIdDao;
import app.callerid.db.CallerIdDaoImpl;
import app.callerid.db.OfflineSocialNetworkDao;
import app.callerid.db.SocialNetworkDaoImpl;
import app.callerid.db.TopSpammerDao;
import caller_id.TopSpammersDao_Impl;
import app.themes.db.PhoneThemeDao;
import caller_id_themes.PhoneToThemeDao_Impl;
import app.themes.db.ThemeDao;
import app.themes.db.ThemeDao_Impl;
import app.themes.db.ThemeResourceDao;
import app.themes.db.ThemeResourceDao_Impl;
import experiment.dao.ExperimentDao;
import favorites_speed_dial.FavoriteSpeedDialDao;
import favorites_speed_dial.FavoriteSpeedDialDao_Impl;
import app.db.giftsms.FreeGiftSentSmsDao;
import free_gift_sent_sms.FreeGiftSentSmsDao_Impl;
import missed_call_assistant_auto_reply_exclusion_list.MissedCallAssistantAutoReplyExclusionListDao;
import missed_call_assistant_auto_reply_exclusion_list.MissedCallAssistantAutoReplyExclusionListDao_Impl;
import missedcall.db.MissedCallExactTimeDao;
import missed_call_reminder.BraveTiaExactTimeDao_Impl;
import missedcall.db.MissedCallPendingTriggerDao;
import missed_call_reminder.BraveTiaPendingTriggerDao_Impl;
import missedcall.db.MissedCallTriggerCountDao;
import missed_call_reminder.BraveTiaTriggerCountDao_Impl;
import app.sync.pending.PendingGooglePeopleDao;
import pending_google_people_to_delete.PendingGooglePeopleToDeleteDao_Impl;
import pending_missed_call_auto_reply.PendingMissedCallAutoReplyDao;
import pending_missed_call_auto_reply.PendingMissedCallAutoReplyDao_Impl;
import cynozo.QuickMessageTextDao;
import quick_message_text.QuickMessageTextDao_Impl;
import remind_me_later.RemindMeLaterDao;
import db.wrongmatch.WrongMatchesDao;
import db.wrongmatch.WrongMatchesDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete form of DBProvider.MainDatabase: it supplies the parent's abstract DAO getters and the
 * schema hooks that the inherited RoomDatabase machinery calls while initializing, namely
 * createOpenHelper, createInvalidationTracker, getAutoMigrations, getRequiredAutoMigrationSpecs
 * and getRequiredTypeConverters. Inherited members such as mCallbacks, mDatabase, beginTransaction
 * and assertNotMainThread come from that parent chain and are used here directly.
 */
public final class DBProvider_MainDatabase_Impl extends DBProvider.MainDatabase {
    /**
     * Each DAO field starts null and is set at most once, by its getter inside synchronized(this).
     * It is volatile so that a thread taking the unlocked fast path sees a fully constructed
     * object rather than a partly initialized one. The braveTia field names pair with MissedCall
     * interface types and BraveTia implementation classes, and the getters keep that pairing.
     */
    private volatile MissedCallExactTimeDao braveTiaExactTimeDao;

    /**
     * Holds the MissedCallTriggerCountDao built as BraveTiaTriggerCountDao_Impl by
     * getBraveTiaTriggerCountDao.
     */
    private volatile MissedCallTriggerCountDao braveTiaTriggerCountDao;

    /**
     * Holds the MissedCallPendingTriggerDao built as BraveTiaPendingTriggerDao_Impl by
     * getBraveTiaPendingTriggerDao.
     */
    private volatile MissedCallPendingTriggerDao braveTiaPendingTriggerDao;

    /**
     * Typed as the OfflineSocialNetworkDao interface but filled with a SocialNetworkDaoImpl; the
     * converter map registers that implementation's list under the same interface key.
     */
    private volatile OfflineSocialNetworkDao offlineSocialNetworkDao;

    /**
     * Filled with GeoLocationDaoImpl, whose name ends in Impl without an underscore, unlike most
     * implementations used here.
     */
    private volatile GeoLocationDao geoLocationDao;

    /**
     * Typed OfflineCallerIdDao and filled with CallerIdDaoImpl by getOfflineCallerIdDao.
     */
    private volatile OfflineCallerIdDao offlineCallerIdDao;

    /**
     * Typed TopSpammerDao (singular) while the implementation is TopSpammersDao_Impl; both names
     * must stay in step with the converter map entry.
     */
    private volatile TopSpammerDao topSpammersDao;

    /**
     * Built as FavoriteSpeedDialDao_Impl on the first call to getFavoriteSpeedDialDao.
     */
    private volatile FavoriteSpeedDialDao favoriteSpeedDialDao;

    /**
     * Built as AppUsersPhoneNumbersDao_Impl on the first call to getAppUsersPhoneNumbersDao.
     */
    private volatile AppUsersPhoneNumbersDao appUsersPhoneNumbersDao;

    /**
     * Filled with WrongMatchesDaoImpl by getWrongMatchesDao.
     */
    private volatile WrongMatchesDao wrongMatchesDao;

    /**
     * Typed as the imported RemindMeLaterDao interface but filled with
     * reminder.db.RemindMeLaterDao, a different class with the same simple name, so the
     * implementation is always written fully qualified.
     */
    private volatile RemindMeLaterDao remindMeLaterDao;

    /**
     * Built as FreeGiftSentSmsDao_Impl on first request.
     */
    private volatile FreeGiftSentSmsDao freeGiftSentSmsDao;

    /**
     * Built as MissedCallAssistantAutoReplyExclusionListDao_Impl on first request.
     */
    private volatile MissedCallAssistantAutoReplyExclusionListDao missedCallAssistantAutoReplyExclusionListDao;

    /**
     * Both the declared type and the constructed object are ExperimentDao itself, not a separate
     * implementation class.
     */
    private volatile ExperimentDao experimentDao;

    /**
     * Built as ThemeDao_Impl by getThemeDao.
     */
    private volatile ThemeDao themeDao;

    /**
     * Typed PhoneThemeDao and filled with PhoneToThemeDao_Impl by getPhoneToThemeDao.
     */
    private volatile PhoneThemeDao phoneToThemeDao;

    /**
     * Built as ThemeResourceDao_Impl by getThemeResourceDao.
     */
    private volatile ThemeResourceDao themeResourceDao;

    /**
     * Typed PendingGooglePeopleDao and filled with PendingGooglePeopleToDeleteDao_Impl.
     */
    private volatile PendingGooglePeopleDao pendingGooglePeopleToDeleteDao;

    /**
     * Built as QuickMessageTextDao_Impl; its getter is protected rather than public.
     */
    private volatile QuickMessageTextDao quickMessageTextDao;

    /**
     * Built as PendingMissedCallAutoReplyDao_Impl by getPendingMissedCallAutoReplyDao.
     */
    private volatile PendingMissedCallAutoReplyDao pendingMissedCallAutoReplyDao;

    /**
     * Uses double-checked lazy initialization. Once the DAO exists, the unlocked volatile read
     * returns it without any locking. The lock is this database object, which every DAO getter
     * here shares, so first-time construction of different DAOs is serialized but later calls
     * never contend.
     */
    @Override
    public AppUsersPhoneNumbersDao getAppUsersPhoneNumbersDao() {
        if (appUsersPhoneNumbersDao != null) {
            return appUsersPhoneNumbersDao;
        } else {
            synchronized(this) {
                // This second null check stops two threads that both saw null outside the lock
                // from each building an instance. The second thread to enter finds the first
                // thread's object and returns it, so callers always share one instance.
                if(appUsersPhoneNumbersDao == null) {
                    appUsersPhoneNumbersDao = new AppUsersPhoneNumbersDao_Impl(this);
                }
                return appUsersPhoneNumbersDao;
            }
        }
    }

    /**
     * Follows the same double-checked pattern but constructs ExperimentDao directly, passing this
     * database so its queries use the shared open helper and transactions.
     */
    @Override
    public ExperimentDao getExperimentDao() {
        if (experimentDao != null) {
            return experimentDao;
        } else {
            synchronized(this) {
                if(experimentDao == null) {
                    experimentDao = new ExperimentDao(this);
                }
                return experimentDao;
            }
        }
    }

    /**
     * Lazily builds FavoriteSpeedDialDao_Impl under this object's monitor. Repeated calls return
     * the same instance for the life of this database object.
     */
    @Override
    public FavoriteSpeedDialDao getFavoriteSpeedDialDao() {
        if (favoriteSpeedDialDao != null) {
            return favoriteSpeedDialDao;
        } else {
            synchronized(this) {
                if(favoriteSpeedDialDao == null) {
                    favoriteSpeedDialDao = new FavoriteSpeedDialDao_Impl(this);
                }
                return favoriteSpeedDialDao;
            }
        }
    }

    /**
     * Empties all twenty tables in one transaction and then compacts the file. It must run off the
     * main thread, because assertNotMainThread throws there unless main-thread queries were
     * enabled on the builder. If any DELETE throws, setTransactionSuccessful is skipped and
     * endTransaction rolls every delete back; the checkpoint and VACUUM in the finally block still
     * run before the exception propagates.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        // Requesting the writable database may open the file for the first time, which runs the
        // create, migrate or validate steps from createOpenHelper before any delete happens.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // DELETE without WHERE removes rows but does not reset the AUTOINCREMENT counters kept
            // in sqlite_sequence, so new rows keep numbering from the previous highest _id.
            _db.execSQL("DELETE FROM `favorite_speed_dial`");
            _db.execSQL("DELETE FROM `app_users_phone_numbers`");
            _db.execSQL("DELETE FROM `wrong_match`");
            _db.execSQL("DELETE FROM `remind_me_later`");
            _db.execSQL("DELETE FROM `free_gift_sent_sms`");
            _db.execSQL("DELETE FROM `quick_message_text`");
            _db.execSQL("DELETE FROM `pending_auto_reply`");
            _db.execSQL("DELETE FROM `missed_call_assistant_auto_reply_exclusion_list`");
            _db.execSQL("DELETE FROM `experiments`");
            // Theme rows go before the resource rows they reference. Deleting resources first
            // would also remove dependent themes through ON DELETE CASCADE, but here the themes
            // are already gone.
            _db.execSQL("DELETE FROM `caller_id_themes`");
            _db.execSQL("DELETE FROM `caller_id_theme_resource`");
            _db.execSQL("DELETE FROM `caller_id_phone_to_theme`");
            _db.execSQL("DELETE FROM `pending_google_people_to_delete`");
            _db.execSQL("DELETE FROM `top_spammers`");
            _db.execSQL("DELETE FROM `offline_caller_id`");
            _db.execSQL("DELETE FROM `geo_location`");
            _db.execSQL("DELETE FROM `offline_social_networks`");
            _db.execSQL("DELETE FROM `missed_call_trigger_count`");
            _db.execSQL("DELETE FROM `missed_call_pending_trigger`");
            _db.execSQL("DELETE FROM `missed_call_exact_time`");
            // This only marks the transaction for commit. The commit itself happens in
            // endTransaction, so a throw after this call would still commit.
            super.setTransactionSuccessful();
        } finally {
            // Commits when marked successful and rolls back otherwise. It runs even on failure, so
            // the transaction opened by beginTransaction is always closed before the file is
            // compacted.
            super.endTransaction();
            // Forces a full write-ahead-log checkpoint so the freed pages are copied back into the
            // main file before VACUUM. The returned cursor is closed at once because only the side
            // effect matters; in rollback-journal mode there is no log to checkpoint.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. When the caller already holds an outer
            // transaction, the compaction is skipped and the file keeps its free pages until a
            // later VACUUM.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Registers the same twenty table names for change tracking, so observable queries on any of
     * these tables are notified after writes commit. Both maps are empty because the schema
     * declares no FTS shadow tables and no views. A table added to createAllTables but left out of
     * this list would never notify its observers.
     */
    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Names here are matched against the tables in createAllTables; keep the spelling
        // identical, including underscores and case.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorite_speed_dial","app_users_phone_numbers","wrong_match","remind_me_later","free_gift_sent_sms","quick_message_text","pending_auto_reply","missed_call_assistant_auto_reply_exclusion_list","experiments","caller_id_themes","caller_id_theme_resource","caller_id_phone_to_theme","pending_google_people_to_delete","top_spammers","offline_caller_id","geo_location","offline_social_networks","missed_call_trigger_count","missed_call_pending_trigger","missed_call_exact_time");
    }

    /**
     * Builds the SQLite open helper whose callback is a RoomOpenHelper wrapping the anonymous
     * delegate below. On first open, Room calls createAllTables and then onCreate for an empty
     * file, or runs migrations from the stored version up to 8. Schema validation follows either
     * path, and onOpen runs last. Context and database name come from the DatabaseConfiguration,
     * and that configuration's factory builds the concrete helper.
     */
    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
        // Delegate(8) fixes the schema version at 8. The two hash literals passed after the
        // delegate are what RoomOpenHelper compares with the value stored in room_master_table
        // when the file opens. The first of them must stay character-for-character identical to
        // the one written at the end of createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The `order` column is quoted because ORDER is an SQL keyword; quick_message_text
                // does the same. AUTOINCREMENT on _id means SQLite does not hand out a deleted
                // row's id again in this table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_speed_dial` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `assigned_phone_number` TEXT, `order` INTEGER NOT NULL, `contact_key` TEXT NOT NULL, `contact_id` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_users_phone_numbers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `wrong_match` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactKey` TEXT, `contactId` TEXT, `networkId` TEXT, `networkType` TEXT, `wrongMatchType` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `remind_me_later` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_key` TEXT, `display_name` TEXT, `phone_number` TEXT, `remind_time` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `free_gift_sent_sms` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `quick_message_text` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `order` INTEGER NOT NULL, `message` TEXT NOT NULL, `presetName` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `pending_auto_reply` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL)");
                // Each phone_number may appear only once in this table, enforced by the unique
                // index created right after it. A second insert of the same string violates that
                // index.
                db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_assistant_auto_reply_exclusion_list` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_missed_call_assistant_auto_reply_exclusion_list_phone_number` ON `missed_call_assistant_auto_reply_exclusion_list` (`phone_number`)");
                // The experiments table requires all six columns, and the following unique index
                // allows one row per experimentId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `experiments` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `experimentId` TEXT NOT NULL, `experimentJson` TEXT NOT NULL, `tag` TEXT NOT NULL, `experimentVersion` INTEGER NOT NULL, `experimentLevel` INTEGER NOT NULL)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_experiments_experimentId` ON `experiments` (`experimentId`)");
                // caller_id_themes is declared before caller_id_theme_resource even though its
                // four foreign keys point there; SQLite checks foreign keys against rows, not at
                // CREATE TABLE time. ON DELETE CASCADE removes any theme that uses a deleted
                // resource in any of the four slots. ON UPDATE CASCADE rewrites the referencing
                // column when a resource _id changes. previewVideo alone is nullable, and a NULL
                // there is not checked against the parent.
                db.execSQL("CREATE TABLE IF NOT EXISTS `caller_id_themes` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `themeId` TEXT NOT NULL, `title` TEXT, `category` TEXT NOT NULL, `isPremium` INTEGER NOT NULL, `thumbnail` INTEGER NOT NULL, `fullResource` INTEGER NOT NULL, `previewPhoto` INTEGER NOT NULL, `previewVideo` INTEGER, FOREIGN KEY(`thumbnail`) REFERENCES `caller_id_theme_resource`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`fullResource`) REFERENCES `caller_id_theme_resource`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`previewPhoto`) REFERENCES `caller_id_theme_resource`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`previewVideo`) REFERENCES `caller_id_theme_resource`(`_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_caller_id_themes_themeId` ON `caller_id_themes` (`themeId`)");
                // Each foreign-key column gets its own non-unique index so that cascades from
                // caller_id_theme_resource can find child rows without scanning the whole themes
                // table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_caller_id_themes_thumbnail` ON `caller_id_themes` (`thumbnail`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_caller_id_themes_fullResource` ON `caller_id_themes` (`fullResource`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_caller_id_themes_previewPhoto` ON `caller_id_themes` (`previewPhoto`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_caller_id_themes_previewVideo` ON `caller_id_themes` (`previewVideo`)");
                // Parent table for the four theme foreign keys. width, height and deviceFilePath
                // may be NULL, while format, type and url are required.
                db.execSQL("CREATE TABLE IF NOT EXISTS `caller_id_theme_resource` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceFilePath` TEXT, `format` TEXT NOT NULL, `width` INTEGER, `height` INTEGER, `type` TEXT NOT NULL, `url` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `caller_id_phone_to_theme` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phoneNumber` TEXT NOT NULL, `themeId` TEXT, `themeType` TEXT NOT NULL)");
                // Allows at most one theme mapping per phoneNumber string. themeId in this table
                // is plain TEXT with no foreign key, so it is not tied to rows in
                // caller_id_themes.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_caller_id_phone_to_theme_phoneNumber` ON `caller_id_phone_to_theme` (`phoneNumber`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `pending_google_people_to_delete` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resource_name` TEXT NOT NULL, `email` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `top_spammers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone_number` TEXT NOT NULL, `reported_as_spam` INTEGER NOT NULL, `is_blocked` INTEGER NOT NULL)");
                // top_spammers holds at most one row per phone_number.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_top_spammers_phone_number` ON `top_spammers` (`phone_number`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `offline_caller_id` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone_number` TEXT NOT NULL, `thumbnail_path` TEXT, `photo_path` TEXT, `reported_as_spam` INTEGER NOT NULL, `is_big_spammer` INTEGER NOT NULL)");
                // This index is not unique, so offline_caller_id may hold several rows for the
                // same phone_number, unlike top_spammers and geo_location.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_caller_id_phone_number` ON `offline_caller_id` (`phone_number`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `geo_location` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL, `latitude` REAL, `longitude` REAL, `country` TEXT, `country_code` TEXT, `region` TEXT)");
                // geo_location allows one row per phone_number through a unique index.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_geo_location_phone_number` ON `geo_location` (`phone_number`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `offline_social_networks` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `social_network_type` TEXT, `social_network_id` TEXT, `id_type` INTEGER NOT NULL, `thumbnail` TEXT, `phone_number` TEXT NOT NULL, `first_name` TEXT, `middle_name` TEXT, `last_name` TEXT, `profile_url` TEXT, `username` TEXT)");
                // Non-unique index: several social-network rows may share one phone_number.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_offline_social_networks_phone_number` ON `offline_social_networks` (`phone_number`)");
                // missed_call_trigger_count and missed_call_pending_trigger have no indices, and
                // both store their date as TEXT rather than INTEGER.
                db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_trigger_count` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_number` TEXT NOT NULL, `date` TEXT NOT NULL, `trigger_count` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_pending_trigger` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pending_batch_tag_id` INTEGER NOT NULL, `phone_number` TEXT NOT NULL, `date` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `missed_call_exact_time` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL)");
                // The unique index means two rows with the same timestamp value cannot coexist in
                // missed_call_exact_time.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_missed_call_exact_time_timestamp` ON `missed_call_exact_time` (`timestamp`)");
                // room_master_table keeps one row under a fixed id, so INSERT OR REPLACE
                // overwrites the stored identity hash instead of adding a second row.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal must equal the first hash passed to RoomOpenHelper; if they differ,
                // the next open rejects the file as having a mismatched identity.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bb58911d9746bfd3fbef0af050e118db')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `favorite_speed_dial`");
                db.execSQL("DROP TABLE IF EXISTS `app_users_phone_numbers`");
                db.execSQL("DROP TABLE IF EXISTS `wrong_match`");
                db.execSQL("DROP TABLE IF EXISTS `remind_me_later`");
                db.execSQL("DROP TABLE IF EXISTS `free_gift_sent_sms`");
                db.execSQL("DROP TABLE IF EXISTS `quick_message_text`");
                db.execSQL("DROP TABLE IF EXISTS `pending_auto_reply`");
                db.execSQL("DROP TABLE IF EXISTS `missed_call_assistant_auto_reply_exclusion_list`");
                db.execSQL("DROP TABLE IF EXISTS `experiments`");
                db.execSQL("DROP TABLE IF EXISTS `caller_id_themes`");
                db.execSQL("DROP TABLE IF EXISTS `caller_id_theme_resource`");
                db.execSQL("DROP TABLE IF EXISTS `caller_id_phone_to_theme`");
                db.execSQL("DROP TABLE IF EXISTS `pending_google_people_to_delete`");
                db.execSQL("DROP TABLE IF EXISTS `top_spammers`");
                db.execSQL("DROP TABLE IF EXISTS `offline_caller_id`");
                db.execSQL("DROP TABLE IF EXISTS `geo_location`");
                db.execSQL("DROP TABLE IF EXISTS `offline_social_networks`");
                db.execSQL("DROP TABLE IF EXISTS `missed_call_trigger_count`");
                db.execSQL("DROP TABLE IF EXISTS `missed_call_pending_trigger`");
                db.execSQL("DROP TABLE IF EXISTS `missed_call_exact_time`");
                // mCallbacks stays null when the builder registered no callbacks. Callbacks are
                // called in registration order, using the size read once before the loop.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The HashMap capacity equals the column count, five for favorite_speed_dial, and
                // only sizes the map. assigned_phone_number is the only nullable column, which
                // matches its missing NOT NULL in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsFavoriteSpeedDial = new HashMap<String, TableInfo.Column>(5);
                _columnsFavoriteSpeedDial.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteSpeedDial.put("assigned_phone_number", new TableInfo.Column("assigned_phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteSpeedDial.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteSpeedDial.put("contact_key", new TableInfo.Column("contact_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFavoriteSpeedDial.put("contact_id", new TableInfo.Column("contact_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteSpeedDial = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFavoriteSpeedDial = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFavoriteSpeedDial = new TableInfo("favorite_speed_dial", _columnsFavoriteSpeedDial, _foreignKeysFavoriteSpeedDial, _indicesFavoriteSpeedDial);
                final TableInfo _existingFavoriteSpeedDial = TableInfo.read(db, "favorite_speed_dial");
                if (!_infoFavoriteSpeedDial.equals(_existingFavoriteSpeedDial)) {
                    // The table-and-class text goes only into the failure message and plays no
                    // part in the comparison.
                    return new RoomOpenHelper.ValidationResult(false, "favorite_speed_dial(com.dormezo.db.favorites_speed_dial.FavoriteSpeedDialDTO).\n"
                            + " Expected:\n" + _infoFavoriteSpeedDial + "\n"
                            + " Found:\n" + _existingFavoriteSpeedDial);
                }
                // Two columns, both required, and no index, so app_users_phone_numbers may hold
                // the same phone_number more than once.
                final HashMap<String, TableInfo.Column> _columnsAppUsersPhoneNumbers = new HashMap<String, TableInfo.Column>(2);
                _columnsAppUsersPhoneNumbers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAppUsersPhoneNumbers.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppUsersPhoneNumbers = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppUsersPhoneNumbers = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppUsersPhoneNumbers = new TableInfo("app_users_phone_numbers", _columnsAppUsersPhoneNumbers, _foreignKeysAppUsersPhoneNumbers, _indicesAppUsersPhoneNumbers);
                final TableInfo _existingAppUsersPhoneNumbers = TableInfo.read(db, "app_users_phone_numbers");
                if (!_infoAppUsersPhoneNumbers.equals(_existingAppUsersPhoneNumbers)) {
                    return new RoomOpenHelper.ValidationResult(false, "app_users_phone_numbers(com.dormezo.db.app_users_phone_numbers.AppUsersPhoneNumbersDTO).\n"
                            + " Expected:\n" + _infoAppUsersPhoneNumbers + "\n"
                            + " Found:\n" + _existingAppUsersPhoneNumbers);
                }
                // wrong_match keeps camelCase column names, which must match createAllTables
                // exactly. All five data columns are nullable, so the flag is false on each.
                final HashMap<String, TableInfo.Column> _columnsWrongMatch = new HashMap<String, TableInfo.Column>(6);
                _columnsWrongMatch.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWrongMatch.put("contactKey", new TableInfo.Column("contactKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWrongMatch.put("contactId", new TableInfo.Column("contactId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWrongMatch.put("networkId", new TableInfo.Column("networkId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWrongMatch.put("networkType", new TableInfo.Column("networkType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWrongMatch.put("wrongMatchType", new TableInfo.Column("wrongMatchType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWrongMatch = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWrongMatch = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWrongMatch = new TableInfo("wrong_match", _columnsWrongMatch, _foreignKeysWrongMatch, _indicesWrongMatch);
                final TableInfo _existingWrongMatch = TableInfo.read(db, "wrong_match");
                if (!_infoWrongMatch.equals(_existingWrongMatch)) {
                    return new RoomOpenHelper.ValidationResult(false, "wrong_match(com.dormezo.db.wrong_matches.WrongMatchesDTO).\n"
                            + " Expected:\n" + _infoWrongMatch + "\n"
                            + " Found:\n" + _existingWrongMatch);
                }
                // remind_me_later has no required data columns; even remind_time, an INTEGER, is
                // nullable.
                final HashMap<String, TableInfo.Column> _columnsRemindMeLater = new HashMap<String, TableInfo.Column>(5);
                _columnsRemindMeLater.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRemindMeLater.put("contact_key", new TableInfo.Column("contact_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRemindMeLater.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRemindMeLater.put("phone_number", new TableInfo.Column("phone_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRemindMeLater.put("remind_time", new TableInfo.Column("remind_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRemindMeLater = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRemindMeLater = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRemindMeLater = new TableInfo("remind_me_later", _columnsRemindMeLater, _foreignKeysRemindMeLater, _indicesRemindMeLater);
                final TableInfo _existingRemindMeLater = TableInfo.read(db, "remind_me_later");
                if (!_infoRemindMeLater.equals(_existingRemindMeLater)) {
                    return new RoomOpenHelper.ValidationResult(false, "remind_me_later(com.dormezo.db.remind_me_later.RemindMeLaterDTO).\n"
                            + " Expected:\n" + _infoRemindMeLater + "\n"
                            + " Found:\n" + _existingRemindMeLater);
                }
                // Same shape as app_users_phone_numbers: a required phone_number and no index.
                final HashMap<String, TableInfo.Column> _columnsFreeGiftSentSms = new HashMap<String, TableInfo.Column>(2);
                _columnsFreeGiftSentSms.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGiftSentSms.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFreeGiftSentSms = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFreeGiftSentSms = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFreeGiftSentSms = new TableInfo("free_gift_sent_sms", _columnsFreeGiftSentSms, _foreignKeysFreeGiftSentSms, _indicesFreeGiftSentSms);
                final TableInfo _existingFreeGiftSentSms = TableInfo.read(db, "free_gift_sent_sms");
                if (!_infoFreeGiftSentSms.equals(_existingFreeGiftSentSms)) {
                    return new RoomOpenHelper.ValidationResult(false, "free_gift_sent_sms(com.dormezo.db.free_gift_sent_sms.FreeGiftSentSmsDTO).\n"
                            + " Expected:\n" + _infoFreeGiftSentSms + "\n"
                            + " Found:\n" + _existingFreeGiftSentSms);
                }
                // type, order and message are required, and presetName may be NULL. The `order`
                // key is written unquoted here because it is a map key, not SQL.
                final HashMap<String, TableInfo.Column> _columnsQuickMessageText = new HashMap<String, TableInfo.Column>(5);
                _columnsQuickMessageText.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQuickMessageText.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQuickMessageText.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQuickMessageText.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsQuickMessageText.put("presetName", new TableInfo.Column("presetName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysQuickMessageText = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesQuickMessageText = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoQuickMessageText = new TableInfo("quick_message_text", _columnsQuickMessageText, _foreignKeysQuickMessageText, _indicesQuickMessageText);
                final TableInfo _existingQuickMessageText = TableInfo.read(db, "quick_message_text");
                if (!_infoQuickMessageText.equals(_existingQuickMessageText)) {
                    return new RoomOpenHelper.ValidationResult(false, "quick_message_text(com.dormezo.db.quick_message_text.QuickMessageTextDTO).\n"
                            + " Expected:\n" + _infoQuickMessageText + "\n"
                            + " Found:\n" + _existingQuickMessageText);
                }
                // pending_auto_reply has the same two-column shape. Its table name differs from
                // the class named in the failure message, and only the table name affects the
                // comparison.
                final HashMap<String, TableInfo.Column> _columnsPendingAutoReply = new HashMap<String, TableInfo.Column>(2);
                _columnsPendingAutoReply.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingAutoReply.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPendingAutoReply = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPendingAutoReply = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPendingAutoReply = new TableInfo("pending_auto_reply", _columnsPendingAutoReply, _foreignKeysPendingAutoReply, _indicesPendingAutoReply);
                final TableInfo _existingPendingAutoReply = TableInfo.read(db, "pending_auto_reply");
                if (!_infoPendingAutoReply.equals(_existingPendingAutoReply)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_auto_reply(com.dormezo.db.pending_missed_call_auto_reply.PendingMissedCallAutoReplyDTO).\n"
                            + " Expected:\n" + _infoPendingAutoReply + "\n"
                            + " Found:\n" + _existingPendingAutoReply);
                }
                // Expects one unique index on phone_number. Index entries record name, unique
                // flag, column list and sort order (ASC), so dropping the UNIQUE keyword in
                // createAllTables would fail validation here.
                final HashMap<String, TableInfo.Column> _columnsMissedCallAssistantAutoReplyExclusionList = new HashMap<String, TableInfo.Column>(2);
                _columnsMissedCallAssistantAutoReplyExclusionList.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallAssistantAutoReplyExclusionList.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMissedCallAssistantAutoReplyExclusionList = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMissedCallAssistantAutoReplyExclusionList = new HashSet<TableInfo.Index>(1);
                _indicesMissedCallAssistantAutoReplyExclusionList.add(new TableInfo.Index("index_missed_call_assistant_auto_reply_exclusion_list_phone_number", true, Arrays.asList("phone_number"), Arrays.asList("ASC")));
                final TableInfo _infoMissedCallAssistantAutoReplyExclusionList = new TableInfo("missed_call_assistant_auto_reply_exclusion_list", _columnsMissedCallAssistantAutoReplyExclusionList, _foreignKeysMissedCallAssistantAutoReplyExclusionList, _indicesMissedCallAssistantAutoReplyExclusionList);
                final TableInfo _existingMissedCallAssistantAutoReplyExclusionList = TableInfo.read(db, "missed_call_assistant_auto_reply_exclusion_list");
                if (!_infoMissedCallAssistantAutoReplyExclusionList.equals(_existingMissedCallAssistantAutoReplyExclusionList)) {
                    return new RoomOpenHelper.ValidationResult(false, "missed_call_assistant_auto_reply_exclusion_list(com.dormezo.db.missed_call_assistant_auto_reply_exclusion_list.MissedCallAssistantAutoReplyExclusionListDTO).\n"
                            + " Expected:\n" + _infoMissedCallAssistantAutoReplyExclusionList + "\n"
                            + " Found:\n" + _existingMissedCallAssistantAutoReplyExclusionList);
                }
                // All six columns are required, and the unique experimentId index must be present.
                final HashMap<String, TableInfo.Column> _columnsExperiments = new HashMap<String, TableInfo.Column>(6);
                _columnsExperiments.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExperiments.put("experimentId", new TableInfo.Column("experimentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExperiments.put("experimentJson", new TableInfo.Column("experimentJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExperiments.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExperiments.put("experimentVersion", new TableInfo.Column("experimentVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsExperiments.put("experimentLevel", new TableInfo.Column("experimentLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysExperiments = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesExperiments = new HashSet<TableInfo.Index>(1);
                _indicesExperiments.add(new TableInfo.Index("index_experiments_experimentId", true, Arrays.asList("experimentId"), Arrays.asList("ASC")));
                final TableInfo _infoExperiments = new TableInfo("experiments", _columnsExperiments, _foreignKeysExperiments, _indicesExperiments);
                final TableInfo _existingExperiments = TableInfo.read(db, "experiments");
                if (!_infoExperiments.equals(_existingExperiments)) {
                    return new RoomOpenHelper.ValidationResult(false, "experiments(com.dormezo.db.experiments.ExperimentDTO).\n"
                            + " Expected:\n" + _infoExperiments + "\n"
                            + " Found:\n" + _existingExperiments);
                }
                // caller_id_themes is the only table with foreign keys. Its nine columns include
                // four INTEGER references, and previewVideo is the only nullable one. ForeignKey
                // arguments are the referenced table, the ON DELETE action, the ON UPDATE action,
                // the local columns and the referenced columns, here CASCADE, CASCADE, one slot
                // column and _id.
                final HashMap<String, TableInfo.Column> _columnsCallerIdThemes = new HashMap<String, TableInfo.Column>(9);
                _columnsCallerIdThemes.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("themeId", new TableInfo.Column("themeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("isPremium", new TableInfo.Column("isPremium", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("thumbnail", new TableInfo.Column("thumbnail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("fullResource", new TableInfo.Column("fullResource", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("previewPhoto", new TableInfo.Column("previewPhoto", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemes.put("previewVideo", new TableInfo.Column("previewVideo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCallerIdThemes = new HashSet<TableInfo.ForeignKey>(4);
                _foreignKeysCallerIdThemes.add(new TableInfo.ForeignKey("caller_id_theme_resource", "CASCADE", "CASCADE", Arrays.asList("thumbnail"), Arrays.asList("_id")));
                _foreignKeysCallerIdThemes.add(new TableInfo.ForeignKey("caller_id_theme_resource", "CASCADE", "CASCADE", Arrays.asList("fullResource"), Arrays.asList("_id")));
                _foreignKeysCallerIdThemes.add(new TableInfo.ForeignKey("caller_id_theme_resource", "CASCADE", "CASCADE", Arrays.asList("previewPhoto"), Arrays.asList("_id")));
                _foreignKeysCallerIdThemes.add(new TableInfo.ForeignKey("caller_id_theme_resource", "CASCADE", "CASCADE", Arrays.asList("previewVideo"), Arrays.asList("_id")));
                // Of the five indices only themeId is unique; the four foreign-key column indices
                // are non-unique, matching the plain CREATE INDEX statements.
                final HashSet<TableInfo.Index> _indicesCallerIdThemes = new HashSet<TableInfo.Index>(5);
                _indicesCallerIdThemes.add(new TableInfo.Index("index_caller_id_themes_themeId", true, Arrays.asList("themeId"), Arrays.asList("ASC")));
                _indicesCallerIdThemes.add(new TableInfo.Index("index_caller_id_themes_thumbnail", false, Arrays.asList("thumbnail"), Arrays.asList("ASC")));
                _indicesCallerIdThemes.add(new TableInfo.Index("index_caller_id_themes_fullResource", false, Arrays.asList("fullResource"), Arrays.asList("ASC")));
                _indicesCallerIdThemes.add(new TableInfo.Index("index_caller_id_themes_previewPhoto", false, Arrays.asList("previewPhoto"), Arrays.asList("ASC")));
                _indicesCallerIdThemes.add(new TableInfo.Index("index_caller_id_themes_previewVideo", false, Arrays.asList("previewVideo"), Arrays.asList("ASC")));
                final TableInfo _infoCallerIdThemes = new TableInfo("caller_id_themes", _columnsCallerIdThemes, _foreignKeysCallerIdThemes, _indicesCallerIdThemes);
                final TableInfo _existingCallerIdThemes = TableInfo.read(db, "caller_id_themes");
                if (!_infoCallerIdThemes.equals(_existingCallerIdThemes)) {
                    return new RoomOpenHelper.ValidationResult(false, "caller_id_themes(com.dormezo.db.caller_id_themes.ThemeDTO).\n"
                            + " Expected:\n" + _infoCallerIdThemes + "\n"
                            + " Found:\n" + _existingCallerIdThemes);
                }
                // The resource table has no foreign keys or indices of its own; it is only the
                // parent side of the theme links. width and height are nullable INTEGERs.
                final HashMap<String, TableInfo.Column> _columnsCallerIdThemeResource = new HashMap<String, TableInfo.Column>(7);
                _columnsCallerIdThemeResource.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemeResource.put("deviceFilePath", new TableInfo.Column("deviceFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemeResource.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemeResource.put("width", new TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemeResource.put("height", new TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemeResource.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdThemeResource.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCallerIdThemeResource = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCallerIdThemeResource = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCallerIdThemeResource = new TableInfo("caller_id_theme_resource", _columnsCallerIdThemeResource, _foreignKeysCallerIdThemeResource, _indicesCallerIdThemeResource);
                final TableInfo _existingCallerIdThemeResource = TableInfo.read(db, "caller_id_theme_resource");
                if (!_infoCallerIdThemeResource.equals(_existingCallerIdThemeResource)) {
                    return new RoomOpenHelper.ValidationResult(false, "caller_id_theme_resource(com.dormezo.db.caller_id_themes.ThemeResourceDTO).\n"
                            + " Expected:\n" + _infoCallerIdThemeResource + "\n"
                            + " Found:\n" + _existingCallerIdThemeResource);
                }
                // Expects phoneNumber to be required and uniquely indexed, while themeId is
                // nullable text.
                final HashMap<String, TableInfo.Column> _columnsCallerIdPhoneToTheme = new HashMap<String, TableInfo.Column>(4);
                _columnsCallerIdPhoneToTheme.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdPhoneToTheme.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdPhoneToTheme.put("themeId", new TableInfo.Column("themeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCallerIdPhoneToTheme.put("themeType", new TableInfo.Column("themeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCallerIdPhoneToTheme = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCallerIdPhoneToTheme = new HashSet<TableInfo.Index>(1);
                _indicesCallerIdPhoneToTheme.add(new TableInfo.Index("index_caller_id_phone_to_theme_phoneNumber", true, Arrays.asList("phoneNumber"), Arrays.asList("ASC")));
                final TableInfo _infoCallerIdPhoneToTheme = new TableInfo("caller_id_phone_to_theme", _columnsCallerIdPhoneToTheme, _foreignKeysCallerIdPhoneToTheme, _indicesCallerIdPhoneToTheme);
                final TableInfo _existingCallerIdPhoneToTheme = TableInfo.read(db, "caller_id_phone_to_theme");
                if (!_infoCallerIdPhoneToTheme.equals(_existingCallerIdPhoneToTheme)) {
                    return new RoomOpenHelper.ValidationResult(false, "caller_id_phone_to_theme(com.dormezo.db.caller_id_themes.PhoneToThemeDTO).\n"
                            + " Expected:\n" + _infoCallerIdPhoneToTheme + "\n"
                            + " Found:\n" + _existingCallerIdPhoneToTheme);
                }
                // resource_name and email are both required, and without any index the same pair
                // can be stored twice.
                final HashMap<String, TableInfo.Column> _columnsPendingGooglePeopleToDelete = new HashMap<String, TableInfo.Column>(3);
                _columnsPendingGooglePeopleToDelete.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingGooglePeopleToDelete.put("resource_name", new TableInfo.Column("resource_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPendingGooglePeopleToDelete.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPendingGooglePeopleToDelete = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPendingGooglePeopleToDelete = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPendingGooglePeopleToDelete = new TableInfo("pending_google_people_to_delete", _columnsPendingGooglePeopleToDelete, _foreignKeysPendingGooglePeopleToDelete, _indicesPendingGooglePeopleToDelete);
                final TableInfo _existingPendingGooglePeopleToDelete = TableInfo.read(db, "pending_google_people_to_delete");
                if (!_infoPendingGooglePeopleToDelete.equals(_existingPendingGooglePeopleToDelete)) {
                    return new RoomOpenHelper.ValidationResult(false, "pending_google_people_to_delete(com.dormezo.db.pending_google_people_to_delete.PendingGooglePeopleToDeleteDTO).\n"
                            + " Expected:\n" + _infoPendingGooglePeopleToDelete + "\n"
                            + " Found:\n" + _existingPendingGooglePeopleToDelete);
                }
                // Expects name to be nullable, the two INTEGER flags to be required, and a unique
                // phone_number index.
                final HashMap<String, TableInfo.Column> _columnsTopSpammers = new HashMap<String, TableInfo.Column>(5);
                _columnsTopSpammers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTopSpammers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTopSpammers.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTopSpammers.put("reported_as_spam", new TableInfo.Column("reported_as_spam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTopSpammers.put("is_blocked", new TableInfo.Column("is_blocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTopSpammers = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTopSpammers = new HashSet<TableInfo.Index>(1);
                _indicesTopSpammers.add(new TableInfo.Index("index_top_spammers_phone_number", true, Arrays.asList("phone_number"), Arrays.asList("ASC")));
                final TableInfo _infoTopSpammers = new TableInfo("top_spammers", _columnsTopSpammers, _foreignKeysTopSpammers, _indicesTopSpammers);
                final TableInfo _existingTopSpammers = TableInfo.read(db, "top_spammers");
                if (!_infoTopSpammers.equals(_existingTopSpammers)) {
                    return new RoomOpenHelper.ValidationResult(false, "top_spammers(com.dormezo.db.caller_id.TopSpammersDTO).\n"
                            + " Expected:\n" + _infoTopSpammers + "\n"
                            + " Found:\n" + _existingTopSpammers);
                }
                // Seven columns, with the two spam flags required and the name and path columns
                // nullable. The phone_number index is expected to be non-unique (false).
                final HashMap<String, TableInfo.Column> _columnsOfflineCallerId = new HashMap<String, TableInfo.Column>(7);
                _columnsOfflineCallerId.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineCallerId.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineCallerId.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineCallerId.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineCallerId.put("photo_path", new TableInfo.Column("photo_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineCallerId.put("reported_as_spam", new TableInfo.Column("reported_as_spam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineCallerId.put("is_big_spammer", new TableInfo.Column("is_big_spammer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineCallerId = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOfflineCallerId = new HashSet<TableInfo.Index>(1);
                _indicesOfflineCallerId.add(new TableInfo.Index("index_offline_caller_id_phone_number", false, Arrays.asList("phone_number"), Arrays.asList("ASC")));
                final TableInfo _infoOfflineCallerId = new TableInfo("offline_caller_id", _columnsOfflineCallerId, _foreignKeysOfflineCallerId, _indicesOfflineCallerId);
                final TableInfo _existingOfflineCallerId = TableInfo.read(db, "offline_caller_id");
                if (!_infoOfflineCallerId.equals(_existingOfflineCallerId)) {
                    return new RoomOpenHelper.ValidationResult(false, "offline_caller_id(com.dormezo.db.caller_id.OfflineCallerIdDTO).\n"
                            + " Expected:\n" + _infoOfflineCallerId + "\n"
                            + " Found:\n" + _existingOfflineCallerId);
                }
                // latitude and longitude are nullable REAL columns, and the phone_number index
                // must be unique.
                final HashMap<String, TableInfo.Column> _columnsGeoLocation = new HashMap<String, TableInfo.Column>(7);
                _columnsGeoLocation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeoLocation.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeoLocation.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeoLocation.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeoLocation.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeoLocation.put("country_code", new TableInfo.Column("country_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsGeoLocation.put("region", new TableInfo.Column("region", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysGeoLocation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesGeoLocation = new HashSet<TableInfo.Index>(1);
                _indicesGeoLocation.add(new TableInfo.Index("index_geo_location_phone_number", true, Arrays.asList("phone_number"), Arrays.asList("ASC")));
                final TableInfo _infoGeoLocation = new TableInfo("geo_location", _columnsGeoLocation, _foreignKeysGeoLocation, _indicesGeoLocation);
                final TableInfo _existingGeoLocation = TableInfo.read(db, "geo_location");
                if (!_infoGeoLocation.equals(_existingGeoLocation)) {
                    return new RoomOpenHelper.ValidationResult(false, "geo_location(com.dormezo.db.caller_id.GeoLocationDTO).\n"
                            + " Expected:\n" + _infoGeoLocation + "\n"
                            + " Found:\n" + _existingGeoLocation);
                }
                // Of eleven columns only _id, id_type and phone_number are required. The
                // phone_number index is non-unique.
                final HashMap<String, TableInfo.Column> _columnsOfflineSocialNetworks = new HashMap<String, TableInfo.Column>(11);
                _columnsOfflineSocialNetworks.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("social_network_type", new TableInfo.Column("social_network_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("social_network_id", new TableInfo.Column("social_network_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("id_type", new TableInfo.Column("id_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("middle_name", new TableInfo.Column("middle_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("profile_url", new TableInfo.Column("profile_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineSocialNetworks.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineSocialNetworks = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOfflineSocialNetworks = new HashSet<TableInfo.Index>(1);
                _indicesOfflineSocialNetworks.add(new TableInfo.Index("index_offline_social_networks_phone_number", false, Arrays.asList("phone_number"), Arrays.asList("ASC")));
                final TableInfo _infoOfflineSocialNetworks = new TableInfo("offline_social_networks", _columnsOfflineSocialNetworks, _foreignKeysOfflineSocialNetworks, _indicesOfflineSocialNetworks);
                final TableInfo _existingOfflineSocialNetworks = TableInfo.read(db, "offline_social_networks");
                if (!_infoOfflineSocialNetworks.equals(_existingOfflineSocialNetworks)) {
                    return new RoomOpenHelper.ValidationResult(false, "offline_social_networks(com.dormezo.db.caller_id.OfflineSocialNetworkDTO).\n"
                            + " Expected:\n" + _infoOfflineSocialNetworks + "\n"
                            + " Found:\n" + _existingOfflineSocialNetworks);
                }
                // Four columns, all required, with no index.
                final HashMap<String, TableInfo.Column> _columnsMissedCallTriggerCount = new HashMap<String, TableInfo.Column>(4);
                _columnsMissedCallTriggerCount.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallTriggerCount.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallTriggerCount.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallTriggerCount.put("trigger_count", new TableInfo.Column("trigger_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMissedCallTriggerCount = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMissedCallTriggerCount = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMissedCallTriggerCount = new TableInfo("missed_call_trigger_count", _columnsMissedCallTriggerCount, _foreignKeysMissedCallTriggerCount, _indicesMissedCallTriggerCount);
                final TableInfo _existingMissedCallTriggerCount = TableInfo.read(db, "missed_call_trigger_count");
                if (!_infoMissedCallTriggerCount.equals(_existingMissedCallTriggerCount)) {
                    return new RoomOpenHelper.ValidationResult(false, "missed_call_trigger_count(com.dormezo.db.missed_call_reminder.BraveTiaTriggerCountDTO).\n"
                            + " Expected:\n" + _infoMissedCallTriggerCount + "\n"
                            + " Found:\n" + _existingMissedCallTriggerCount);
                }
                // pending_batch_tag_id, phone_number and date are all required, and no index is
                // expected.
                final HashMap<String, TableInfo.Column> _columnsMissedCallPendingTrigger = new HashMap<String, TableInfo.Column>(4);
                _columnsMissedCallPendingTrigger.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallPendingTrigger.put("pending_batch_tag_id", new TableInfo.Column("pending_batch_tag_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallPendingTrigger.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallPendingTrigger.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMissedCallPendingTrigger = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMissedCallPendingTrigger = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMissedCallPendingTrigger = new TableInfo("missed_call_pending_trigger", _columnsMissedCallPendingTrigger, _foreignKeysMissedCallPendingTrigger, _indicesMissedCallPendingTrigger);
                final TableInfo _existingMissedCallPendingTrigger = TableInfo.read(db, "missed_call_pending_trigger");
                if (!_infoMissedCallPendingTrigger.equals(_existingMissedCallPendingTrigger)) {
                    return new RoomOpenHelper.ValidationResult(false, "missed_call_pending_trigger(com.dormezo.db.missed_call_reminder.BraveTiaPendingTriggerDTO).\n"
                            + " Expected:\n" + _infoMissedCallPendingTrigger + "\n"
                            + " Found:\n" + _existingMissedCallPendingTrigger);
                }
                // Expects a required timestamp with a unique index on it.
                final HashMap<String, TableInfo.Column> _columnsMissedCallExactTime = new HashMap<String, TableInfo.Column>(2);
                _columnsMissedCallExactTime.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMissedCallExactTime.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMissedCallExactTime = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMissedCallExactTime = new HashSet<TableInfo.Index>(1);
                _indicesMissedCallExactTime.add(new TableInfo.Index("index_missed_call_exact_time_timestamp", true, Arrays.asList("timestamp"), Arrays.asList("ASC")));
                final TableInfo _infoMissedCallExactTime = new TableInfo("missed_call_exact_time", _columnsMissedCallExactTime, _foreignKeysMissedCallExactTime, _indicesMissedCallExactTime);
                final TableInfo _existingMissedCallExactTime = TableInfo.read(db, "missed_call_exact_time");
                if (!_infoMissedCallExactTime.equals(_existingMissedCallExactTime)) {
                    return new RoomOpenHelper.ValidationResult(false, "missed_call_exact_time(com.dormezo.db.missed_call_reminder.BraveTiaExactTimeDTO).\n"
                            + " Expected:\n" + _infoMissedCallExactTime + "\n"
                            + " Found:\n" + _existingMissedCallExactTime);
                }
                // Reached only when every one of the twenty tables matched its expected structure.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bb58911d9746bfd3fbef0af050e118db", "d6c5f6b84824445fdb8ece6214473492");
        // Only the name and callback are set on the configuration. A null name in the
        // DatabaseConfiguration gives an in-memory database under the SupportSQLiteOpenHelper
        // contract.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory chosen on the builder creates the helper. The file is not opened until a
        // readable or writable database is first requested, and that is when the RoomOpenHelper
        // callback above runs.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lazily builds FreeGiftSentSmsDao_Impl under the shared monitor and then returns the cached
     * instance.
     */
    @Override
    public FreeGiftSentSmsDao getFreeGiftSentSmsDao() {
        if (freeGiftSentSmsDao != null) {
            return freeGiftSentSmsDao;
        } else {
            synchronized(this) {
                if(freeGiftSentSmsDao == null) {
                    freeGiftSentSmsDao = new FreeGiftSentSmsDao_Impl(this);
                }
                return freeGiftSentSmsDao;
            }
        }
    }

    /**
     * Constructs GeoLocationDaoImpl once; the volatile field lets later callers skip the lock
     * entirely.
     */
    @Override
    public GeoLocationDao getGeoLocationDao() {
        if (geoLocationDao != null) {
            return geoLocationDao;
        } else {
            synchronized(this) {
                if(geoLocationDao == null) {
                    geoLocationDao = new GeoLocationDaoImpl(this);
                }
                return geoLocationDao;
            }
        }
    }

    /**
     * Builds the exclusion-list DAO once and returns that same object to every later caller.
     */
    @Override
    public MissedCallAssistantAutoReplyExclusionListDao getMissedCallAssistantAutoReplyExclusionListDao() {
        if (missedCallAssistantAutoReplyExclusionListDao != null) {
            return missedCallAssistantAutoReplyExclusionListDao;
        } else {
            synchronized(this) {
                if(missedCallAssistantAutoReplyExclusionListDao == null) {
                    missedCallAssistantAutoReplyExclusionListDao = new MissedCallAssistantAutoReplyExclusionListDao_Impl(this);
                }
                return missedCallAssistantAutoReplyExclusionListDao;
            }
        }
    }

    /**
     * Returns the MissedCallExactTimeDao interface while storing a BraveTiaExactTimeDao_Impl. The
     * same interface key appears in the converter map with that implementation's converter list.
     */
    @Override
    public MissedCallExactTimeDao getBraveTiaExactTimeDao() {
        if (braveTiaExactTimeDao != null) {
            return braveTiaExactTimeDao;
        } else {
            synchronized(this) {
                if(braveTiaExactTimeDao == null) {
                    braveTiaExactTimeDao = new BraveTiaExactTimeDao_Impl(this);
                }
                return braveTiaExactTimeDao;
            }
        }
    }

    /**
     * Returns the Migration objects that Room adds alongside any passed to the builder. The specs
     * map is not read, matching the empty set from getRequiredAutoMigrationSpecs. Room indexes
     * migrations by start and end version and, when upgrading, takes the step that reaches
     * furthest: with 5→6, 6→7 and 5→7 all registered, an upgrade from 5 uses the single 5→7 step.
     * Overlapping routes must therefore end in the same schema that onValidateSchema checks.
     */
    @Override
    @NonNull
    public List<Migration> getAutoMigrations(
            @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap
            ) {
        // A new list is built on every call, so callers may modify it without affecting later
        // calls.
        final List<Migration> migrations = new ArrayList<Migration>();
        migrations.add(new Migration4To5());
        migrations.add(new Migration5To6());
        migrations.add(new Migration6To7());
        migrations.add(new Migration5To7());
        migrations.add(new Migration7To8());
        return migrations;
    }

    /**
     * No migration here needs an AutoMigrationSpec, so the returned set is empty and the builder
     * does not have to supply any spec instances.
     */
    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecs =
                new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecs;
    }

    /**
     * Maps each DAO interface to the converter classes its implementation says it needs. Room
     * checks at build time that every listed converter was supplied to the builder and fails if
     * one is missing. Keys are interface types while values come from the implementing classes, so
     * an entry must change together with the getter that constructs that class.
     */
    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MissedCallExactTimeDao.class, BraveTiaExactTimeDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(MissedCallTriggerCountDao.class, BraveTiaTriggerCountDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(MissedCallPendingTriggerDao.class, BraveTiaPendingTriggerDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(OfflineSocialNetworkDao.class, SocialNetworkDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(GeoLocationDao.class, GeoLocationDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(OfflineCallerIdDao.class, CallerIdDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(TopSpammerDao.class, TopSpammersDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(FavoriteSpeedDialDao.class, FavoriteSpeedDialDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(AppUsersPhoneNumbersDao.class, AppUsersPhoneNumbersDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(WrongMatchesDao.class, WrongMatchesDaoImpl.getRequiredConverters());
        // The key is the imported RemindMeLaterDao interface and the value comes from
        // reminder.db.RemindMeLaterDao, the class that getRemindMeLaterDao actually constructs.
        _typeConvertersMap.put(RemindMeLaterDao.class, reminder.db.RemindMeLaterDao.getRequiredConverters());
        _typeConvertersMap.put(FreeGiftSentSmsDao.class, FreeGiftSentSmsDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(MissedCallAssistantAutoReplyExclusionListDao.class, MissedCallAssistantAutoReplyExclusionListDao_Impl.getRequiredConverters());
        // ExperimentDao supplies its list through dependencies() rather than
        // getRequiredConverters(), and it serves as both key and implementation.
        _typeConvertersMap.put(ExperimentDao.class, ExperimentDao.dependencies());
        _typeConvertersMap.put(ThemeDao.class, ThemeDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(PhoneThemeDao.class, PhoneToThemeDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(ThemeResourceDao.class, ThemeResourceDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(PendingGooglePeopleDao.class, PendingGooglePeopleToDeleteDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(QuickMessageTextDao.class, QuickMessageTextDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(PendingMissedCallAutoReplyDao.class, PendingMissedCallAutoReplyDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Stores a BraveTiaPendingTriggerDao_Impl behind the MissedCallPendingTriggerDao interface,
     * constructed once under the database monitor.
     */
    @Override
    public MissedCallPendingTriggerDao getBraveTiaPendingTriggerDao() {
        if (braveTiaPendingTriggerDao != null) {
            return braveTiaPendingTriggerDao;
        } else {
            synchronized(this) {
                if(braveTiaPendingTriggerDao == null) {
                    braveTiaPendingTriggerDao = new BraveTiaPendingTriggerDao_Impl(this);
                }
                return braveTiaPendingTriggerDao;
            }
        }
    }

    /**
     * Builds BraveTiaTriggerCountDao_Impl once; every caller afterwards gets that same instance
     * through the volatile fast path.
     */
    @Override
    public MissedCallTriggerCountDao getBraveTiaTriggerCountDao() {
        if (braveTiaTriggerCountDao != null) {
            return braveTiaTriggerCountDao;
        } else {
            synchronized(this) {
                if(braveTiaTriggerCountDao == null) {
                    braveTiaTriggerCountDao = new BraveTiaTriggerCountDao_Impl(this);
                }
                return braveTiaTriggerCountDao;
            }
        }
    }

    /**
     * The OfflineCallerIdDao interface is backed by CallerIdDaoImpl, and the converter map pairs
     * the same two types.
     */
    @Override
    public OfflineCallerIdDao getOfflineCallerIdDao() {
        if (offlineCallerIdDao != null) {
            return offlineCallerIdDao;
        } else {
            synchronized(this) {
                if(offlineCallerIdDao == null) {
                    offlineCallerIdDao = new CallerIdDaoImpl(this);
                }
                return offlineCallerIdDao;
            }
        }
    }

    /**
     * Backs OfflineSocialNetworkDao with SocialNetworkDaoImpl, built once under
     * synchronized(this).
     */
    @Override
    public OfflineSocialNetworkDao getOfflineSocialNetworkDao() {
        if (offlineSocialNetworkDao != null) {
            return offlineSocialNetworkDao;
        } else {
            synchronized(this) {
                if(offlineSocialNetworkDao == null) {
                    offlineSocialNetworkDao = new SocialNetworkDaoImpl(this);
                }
                return offlineSocialNetworkDao;
            }
        }
    }

    /**
     * Backs PendingGooglePeopleDao with PendingGooglePeopleToDeleteDao_Impl, constructed on first
     * call and cached.
     */
    @Override
    public PendingGooglePeopleDao getPendingGooglePeopleToDeleteDao() {
        if (pendingGooglePeopleToDeleteDao != null) {
            return pendingGooglePeopleToDeleteDao;
        } else {
            synchronized(this) {
                if(pendingGooglePeopleToDeleteDao == null) {
                    pendingGooglePeopleToDeleteDao = new PendingGooglePeopleToDeleteDao_Impl(this);
                }
                return pendingGooglePeopleToDeleteDao;
            }
        }
    }

    /**
     * Lazily constructs PendingMissedCallAutoReplyDao_Impl and returns the cached instance on
     * every later call.
     */
    @Override
    public PendingMissedCallAutoReplyDao getPendingMissedCallAutoReplyDao() {
        if (pendingMissedCallAutoReplyDao != null) {
            return pendingMissedCallAutoReplyDao;
        } else {
            synchronized(this) {
                if(pendingMissedCallAutoReplyDao == null) {
                    pendingMissedCallAutoReplyDao = new PendingMissedCallAutoReplyDao_Impl(this);
                }
                return pendingMissedCallAutoReplyDao;
            }
        }
    }

    /**
     * Backs PhoneThemeDao with PhoneToThemeDao_Impl, using the same lock shared by the other
     * getters.
     */
    @Override
    public PhoneThemeDao getPhoneToThemeDao() {
        if (phoneToThemeDao != null) {
            return phoneToThemeDao;
        } else {
            synchronized(this) {
                if(phoneToThemeDao == null) {
                    phoneToThemeDao = new PhoneToThemeDao_Impl(this);
                }
                return phoneToThemeDao;
            }
        }
    }

    /**
     * Unlike the other getters this one is protected, so only subclasses and code in the same
     * package can obtain the quick-message DAO. Otherwise it follows the same once-only
     * construction.
     */
    @Override
    protected QuickMessageTextDao getQuickMessageTextDao() {
        if (quickMessageTextDao != null) {
            return quickMessageTextDao;
        } else {
            synchronized(this) {
                if(quickMessageTextDao == null) {
                    quickMessageTextDao = new QuickMessageTextDao_Impl(this);
                }
                return quickMessageTextDao;
            }
        }
    }

    /**
     * Constructs reminder.db.RemindMeLaterDao, written fully qualified because its simple name
     * clashes with the imported interface it is returned as.
     */
    @Override
    public RemindMeLaterDao getRemindMeLaterDao() {
        if (remindMeLaterDao != null) {
            return remindMeLaterDao;
        } else {
            synchronized(this) {
                if(remindMeLaterDao == null) {
                    remindMeLaterDao = new reminder.db.RemindMeLaterDao(this);
                }
                return remindMeLaterDao;
            }
        }
    }

    /**
     * Builds ThemeDao_Impl once. Deletes it runs on resource rows cascade into caller_id_themes
     * only because onOpen enabled foreign keys.
     */
    @Override
    public ThemeDao getThemeDao() {
        if (themeDao != null) {
            return themeDao;
        } else {
            synchronized(this) {
                if(themeDao == null) {
                    themeDao = new ThemeDao_Impl(this);
                }
                return themeDao;
            }
        }
    }

    /**
     * Builds ThemeResourceDao_Impl once under the shared monitor.
     */
    @Override
    public ThemeResourceDao getThemeResourceDao() {
        if (themeResourceDao != null) {
            return themeResourceDao;
        } else {
            synchronized(this) {
                if(themeResourceDao == null) {
                    themeResourceDao = new ThemeResourceDao_Impl(this);
                }
                return themeResourceDao;
            }
        }
    }

    /**
     * Backs TopSpammerDao with TopSpammersDao_Impl, constructed on first call and cached in the
     * volatile field.
     */
    @Override
    public TopSpammerDao getTopSpammersDao() {
        if (topSpammersDao != null) {
            return topSpammersDao;
        } else {
            synchronized(this) {
                if(topSpammersDao == null) {
                    topSpammersDao = new TopSpammersDao_Impl(this);
                }
                return topSpammersDao;
            }
        }
    }

    /**
     * Backs WrongMatchesDao with WrongMatchesDaoImpl, created once and then served without
     * locking.
     */
    @Override
    public WrongMatchesDao getWrongMatchesDao() {
        if (wrongMatchesDao != null) {
            return wrongMatchesDao;
        } else {
            synchronized(this) {
                if(wrongMatchesDao == null) {
                    wrongMatchesDao = new WrongMatchesDaoImpl(this);
                }
                return wrongMatchesDao;
            }
        }
    }
}
