/*
 * Runs one-time data migrations when the app starts after an update, choosing each step by
 * comparing the previously installed version code with fixed thresholds. upgrade is the only
 * public entry point: it walks the thresholds in ascending order and calls the private helpers for
 * the steps that apply. The helpers repair the stored MeCard JSON, copy typed entries from an old
 * preferences file, move call recordings to a new folder, and copy rows from legacy SQLite files
 * into the Room-style DAOs reached through DBProvider. Every step blocks the calling thread, so
 * the whole object is meant for a worker thread. A volatile flag, together with the synchronized
 * entry point, keeps the migration from running twice in one process.
 */
package app.upgrade

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Environment
import android.text.format.Formatter
import androidx.annotation.WorkerThread
import app.callerid.db.GeoLocation2
import app.callerid.db.OfflineCallerId
import app.callerid.db.OfflineSocialNetwork
import app.callerid.db.TopSpammer
import callrecording.CallRecordingRepository
import app.contacts.ContactCache
import app.contacts.util.NotificationChannels
import app.model.CallRecord
import app.prefs.AppPreferences
import app.prefs.SharedPrefsProvider
import app.report.CrashReporter
import app.sync.manager.SocialNetworkManagers
import app.themes.db.PhoneThemeEntity
import app.themes.db.ThemeEntity
import app.themes.db.ThemeResourceEntity
import app.util.TempFiles
import app.util.deleteQuietly
import com.google.gson.Gson
import com.dormezo.activities.search.SearchActivity
import com.dormezo.adapters.SmartCloudSyncAdapter
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ThemeType
import com.dormezo.db.DBProvider
import com.dormezo.entities.MeCardEntity
import com.dormezo.general.enums.NotificationType
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.invitations.EmailManager
import com.dormezo.job_task.ConfigUpdateWorker
import com.dormezo.job_task.ContactsBackupTaskService
import com.dormezo.job_task.ContactsMergeTaskService
import com.dormezo.job_task.MissedCallAssistantSmsLinkJobTask
import com.dormezo.promotion_notifications.PromoNotificationsManager
import com.dormezo.promotion_notifications.PromoService
import com.dormezo.promotion_notifications.contacts_backup.ContactsBackupPromoNotification
import com.dormezo.remind_me_later.RemindMeAlarmReceiver
import com.dormezo.sync.sync_engine.SyncWorker
import com.dormezo.utils.CountryResolvingHelper
import com.dormezo.utils.DbUtil
import model.LabeledValue
import experiment.dao.ExperimentEntity
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import sync.ContactConverter

/**
 * update your migration tables in here whenever you need to perform migrations between old data structures to new ones in newer versions
 * */
object AppUpgrader {

    /**
     * Becomes true only after upgrade has run to its end; upgrade is synchronized, and this flag
     * is volatile so a later call made on another thread sees the new value and returns at once.
     */
    @Volatile
    private var upgraded = false

    /**
     * Repairs the MeCard JSON stored under "me_card" in the shared preferences file. It returns
     * early when the file is missing or the key is absent, and it removes the key when Gson cannot
     * parse it. Otherwise it makes each of emails, websites and phones the same length as its
     * metadata "sources" list, drops exact (value, source) duplicates, and keeps only one social
     * network per type. The card is written back through AppPreferences only when something
     * changed. Sizes are logged before and after so the effect on the file can be traced.
     */
    @SuppressLint("ApplySharedPref")
    @WorkerThread
    private fun cleanMeCard(context: Context, configsAppState: AppPreferences) {
        // The raw file is used only to measure its length on disk. Reads and writes go through the
        // SharedPreferences object obtained below.
        val prefsFile = SharedPrefsProvider.getPrefsFile(context)
        if (!prefsFile.exists()) {
            return
        }

        // Captured before any edit so the final log line can compare the size before and after.
        val fileSize = prefsFile.length()
        run {
            val formattedFileSize = Formatter.formatFileSize(context, fileSize)
            CrashReporter.log("SharedPreferences size before inspecting it:$formattedFileSize ($fileSize)")
        }

        val sharedPreferences = SharedPrefsProvider.getSharedPrefs(context, false)
        // No stored card means there is nothing to repair, and the size statistics at the end are
        // skipped too.
        val meCardJson = sharedPreferences.getString("me_card", null) ?: return
        CrashReporter.log("MeCard JSON size:" + meCardJson.length)

        // A parse failure is turned into null instead of being thrown, so corrupt JSON leads to
        // the removal branch below and does not abort the whole upgrade.
        val meCard = runCatching { Gson().fromJson(meCardJson, MeCardEntity::class.java) }.getOrNull()

        if (meCard == null) {
            // commit, not apply, is used so the write reaches the disk before prefsFile.length()
            // is read again for the log.
            CrashReporter.log("failed to load MeCard, so about to remove this from the file. size of file is ${Formatter.formatFileSize(context, fileSize)} ($fileSize)")

            //the MeCard JSON can't be parsed, so remove it from the prefs file
            sharedPreferences.edit()
                    .remove("me_card")
                    .commit()

            run {
                val newFileSize = prefsFile.length()
                CrashReporter.logMessage("removed MeCard from file. New file size: ${Formatter.formatFileSize(context, newFileSize)} ($newFileSize)")
            }
            return
        }

        // Set by any of the repair blocks below; it decides whether the card is saved and the
        // after-repair statistics are logged.
        var madeChanges = false
        run {
            val emails = meCard.emails
            val emailsSources = meCard.propertiesMetaData.emailsMetaData?.sources

            // A null list counts as 0, so a null list next to an empty one is treated as matching
            // and left untouched.
            val emailsCount = emails?.size ?: 0
            val emailsSourcesCount = emailsSources?.size ?: 0

            CrashReporter.log("MeCard emailsCount:${emails?.size} emailsSourcesCount:${emailsSources?.size}")

            // Example: 3 emails with 2 sources gives nonNullCount 2, so only the first two of each
            // are kept. 0 emails with 2 sources gives 0, so emails are set to null and sources to
            // an empty list.
            if (emailsSourcesCount != emailsCount) {
                if (emailsSourcesCount > emailsCount) {
                    // emailsSources cannot be null here, because its count is larger than another
                    // count and a null list counts as 0.
                    CrashReporter.log("emails sources count is larger than items count. Sources are:${emailsSources!!.joinToString(",")}")
                }

                //they're not equal, so both are trimmed to the smaller count
                val nonNullCount = minOf(emailsCount, emailsSourcesCount)

                if (nonNullCount == 0) {
                    CrashReporter.log("resetting emails and their sources to null as one of them is empty or null")

                    //either items or sources of emails are missing, so nullify their values
                    meCard.setEmails(null, ArrayList())
                } else {
                    CrashReporter.log("removing emails/sources to match one another")

                    // Both lists are non-null here, because nonNullCount is greater than 0 only
                    // when both counts are greater than 0.
                    meCard.setEmails(emails!!.asSequence().take(nonNullCount).toCollection(ArrayList(nonNullCount)),
                            emailsSources!!.asSequence().take(nonNullCount).toCollection(ArrayList(nonNullCount)))
                }
                madeChanges = true
            }
        }

        // Deduplication runs only when the lists line up one to one and are not empty. This is
        // normally true after the trimming above, unless emails were set to null. The first
        // occurrence of each (value, source) pair is kept in its original order, so emails [a, a,
        // b] with sources [x, x, y] become [a, b] and [x, y].
        meCard.emails?.let { emails ->
            val sources = meCard.propertiesMetaData.emailsMetaData?.sources

            if (sources != null) {
                if (sources.size == emails.size && emails.isNotEmpty()) {
                    // EmailAndSource is a data class, so set membership compares both the email
                    // text and its source.
                    val emailAndSource = HashSet<EmailAndSource>()
                    val distinctEmailsList = ArrayList<LabeledValue<String>>()
                    val distinctSourcesList = ArrayList<String>()

                    for (i in emails.indices) {
                        val email = emails[i].value

                        val emailAndSourceObj = EmailAndSource(email, sources[i])

                        if (!emailAndSource.contains(emailAndSourceObj)) {
                            emailAndSource.add(emailAndSourceObj)

                            distinctEmailsList.add(emails[i])
                            distinctSourcesList.add(sources[i])
                        }
                    }

                    //let's check if we found duplicates
                    if (distinctEmailsList.size != emails.size) {
                        meCard.setEmails(distinctEmailsList, distinctSourcesList)

                        CrashReporter.log("reduced mecard emails from ${emails.size} to ${distinctEmailsList.size}")
                        madeChanges = true
                    }
                }
            }
        }

        // Same trimming and deduplication as for emails, applied to websites and their sources.
        // Here the deduplication sits inside the same run block.
        run {
            val websites = meCard.websites
            val websitesSources = meCard.propertiesMetaData.websitesMetaData?.sources

            val websitesCount = websites?.size ?: 0
            val websitesSourcesCount = websitesSources?.size ?: 0

            CrashReporter.log("MeCard websitesCount:${websites?.size} websitesSourcesCount:${websitesSources?.size}")

            // Example: 1 website with 4 sources keeps the first website and the first source, and
            // the 4 sources are logged first because they outnumber the items.
            if (websitesSourcesCount != websitesCount) {
                if (websitesSourcesCount > websitesCount) {
                    CrashReporter.log("websites sources count is larger than items count. Sources are:${websitesSources!!.joinToString(",")}")
                }

                //they're not equal, so both are trimmed to the smaller count
                val nonNullCount = minOf(websitesCount, websitesSourcesCount)

                if (nonNullCount == 0) {
                    CrashReporter.log("resetting websites and their sources to null as one of them is empty or null")

                    //either items or sources of websites are missing, so nullify their values
                    meCard.setWebsites(null, ArrayList())

                } else {
                    CrashReporter.log("removing websites/sources to match one another")

                    meCard.setWebsites(websites!!.asSequence().take(nonNullCount).toCollection(ArrayList(nonNullCount)),
                            websitesSources!!.asSequence().take(nonNullCount).toCollection(ArrayList(nonNullCount)))
                }

                madeChanges = true
            }

            // Uses meCard.websites after any trimming, so it sees the lists as they now stand.
            meCard.websites?.let { websites ->
                val sources = meCard.propertiesMetaData.websitesMetaData?.sources

                if (sources != null) {
                    if (sources.size == websites.size && websites.isNotEmpty()) {
                        val websiteAndSource = HashSet<WebsiteAndSource>()
                        val distinctWebsitesList = ArrayList<LabeledValue<String>>()
                        val distinctSourcesList = ArrayList<String>()

                        for (i in websites.indices) {
                            val website = websites[i].value

                            val websiteAndSourceObj = WebsiteAndSource(website, sources[i])

                            if (!websiteAndSource.contains(websiteAndSourceObj)) {
                                websiteAndSource.add(websiteAndSourceObj)

                                distinctWebsitesList.add(websites[i])
                                distinctSourcesList.add(sources[i])
                            }
                        }

                        //let's check if we found duplicates
                        if (distinctWebsitesList.size != websites.size) {
                            meCard.setWebsites(distinctWebsitesList, distinctSourcesList)

                            CrashReporter.log("reduced MeCard websites from ${websites.size} to ${distinctWebsitesList.size}")
                            madeChanges = true
                        }
                    }
                }
            }
        }

        // Same trimming and deduplication again for phones and their sources.
        run {
            val phones = meCard.phones
            val phonesSources = meCard.propertiesMetaData.phonesMetaData?.sources

            val phonesCount = phones?.size ?: 0
            val phonesSourcesCount = phonesSources?.size ?: 0

            CrashReporter.log("MeCard phonesCount:${phones?.size} phonesSourcesCount:${phonesSources?.size}")

            // Example: 5 phones with no metadata sources gives a sources count of 0, so phones are
            // set to null and sources to an empty list.
            if (phonesSourcesCount != phonesCount) {
                if (phonesSourcesCount > phonesCount) {
                    CrashReporter.log("phones sources count is larger than items count. Sources are:${phonesSources!!.joinToString(",")}")
                }

                //they're not equal, so both are trimmed to the smaller count
                val nonNullCount = minOf(phonesCount, phonesSourcesCount)

                if (nonNullCount == 0) {
                    CrashReporter.log("resetting phones and their sources to null as one of them is empty or null")

                    //either items or sources of phones are missing, so nullify their values
                    meCard.setPhones(null, ArrayList())
                } else {
                    CrashReporter.log("removing phones/sources to match one another")

                    meCard.setPhones(phones!!.asSequence().take(nonNullCount).toCollection(ArrayList(nonNullCount)),
                            phonesSources!!.asSequence().take(nonNullCount).toCollection(ArrayList(nonNullCount)))
                }

                madeChanges = true
            }

            meCard.phones?.let { phones ->
                val sources = meCard.propertiesMetaData.phonesMetaData?.sources

                if (sources != null) {
                    // The dedup key is the phone value and its source. Two equal numbers from
                    // different sources both stay.
                    if (sources.size == phones.size && phones.isNotEmpty()) {
                        val phoneAndSource = HashSet<PhoneAndSource>()
                        val distinctPhonesList = ArrayList<LabeledValue<String>>()
                        val distinctSourcesList = ArrayList<String>()

                        for (i in phones.indices) {
                            val phone = phones[i].value

                            val phoneAndSourceObj = PhoneAndSource(phone, sources[i])

                            if (!phoneAndSource.contains(phoneAndSourceObj)) {
                                phoneAndSource.add(phoneAndSourceObj)

                                distinctPhonesList.add(phones[i])
                                distinctSourcesList.add(sources[i])
                            }
                        }

                        //let's check if we found duplicates
                        if (distinctPhonesList.size != phones.size) {
                            meCard.setPhones(distinctPhonesList, distinctSourcesList)

                            CrashReporter.log("reduced MeCard phones from ${phones.size} to ${distinctPhonesList.size}")
                            madeChanges = true
                        }
                    }
                }
            }
        }

        // Keeps only one social network entry per type.
        run {
            val socialNetworks = meCard.socialNetworks
            if (socialNetworks != null) {
                if (socialNetworks.isNotEmpty()) {
                    val typeToSocialNetwork = HashMap<String, LabeledValue.SourcedValueBuilder>()

                    var dupliactesCount = 0
                    for (socialNetwork in socialNetworks) {
                        val type = socialNetwork.type

                        if (typeToSocialNetwork.containsKey(type)) {
                            CrashReporter.log("in MeCard, found more than one social network of type:$type")
                            dupliactesCount++
                        }

                        // A later entry of the same type overwrites the earlier one, so the map
                        // ends up holding the last entry seen for each type.
                        typeToSocialNetwork[type] = socialNetwork
                    }

                    // The second pass keeps an entry only when it is the same object held in the
                    // map, so the original order is kept but only the last entry of each type
                    // survives. Example: types [fb, tw, fb] give [tw, fb(third)] with
                    // dupliactesCount 1.
                    if (dupliactesCount != 0) {
                        val cleanedList = ArrayList<LabeledValue.SourcedValueBuilder>(typeToSocialNetwork.size)
                        for (socialNetwork in socialNetworks) {
                            if (typeToSocialNetwork[socialNetwork.type] === socialNetwork) {
                                cleanedList.add(socialNetwork)
                            }
                        }

                        meCard.setSocialNetworks(cleanedList)

                        CrashReporter.log("reduced MeCard socialNetworks from ${socialNetworks.size} to ${cleanedList.size} duplicate networks types found: $dupliactesCount")
                        madeChanges = true
                    }
                }
            }
        }

        // Nothing is saved when no block changed the card, so an already consistent card leaves
        // the file as it was.
        if (madeChanges) {
            configsAppState.setMeCard(meCard)

            val oldMeCardJsonLength = meCardJson.length
            //commit
            run {
                // An editor with no edits is committed here. After that, the stored "me_card"
                // string and the file length are read back for the size comparison.
                sharedPreferences.edit()
                        .commit()

                val newMeCardJson = sharedPreferences.getString("me_card", "") ?: ""
                val newMeCardJsonLength = newMeCardJson.length

                val newFileSize = prefsFile.length()

                val formattedFileSize = Formatter.formatFileSize(context, newFileSize)
                val stringBuilder = StringBuilder("Upgrader: reduced SharedPreferences from ${Formatter.formatFileSize(context, fileSize)} ($fileSize) to $formattedFileSize ($newFileSize), and MeCard json size from $oldMeCardJsonLength to $newMeCardJsonLength")

                run {
                    // When the size analysis returns null or blank text, the log lists each
                    // top-level key of the saved card with the length of its JSON value instead.
                    val prefsAnalyze = SharedPrefsProvider.analyzePrefsSize(context, sharedPreferences)
                    if (prefsAnalyze?.isNotBlank() == true) {
                        stringBuilder.append("\n${prefsAnalyze}")
                    } else {
                        stringBuilder.append("shared preference file seems quite small now. meCardStats (key and json length):\n")
                        val jsonObj = JSONObject(newMeCardJson)

                        for (subKey in jsonObj.keys()) {
                            val size = jsonObj[subKey].toString().length
                            stringBuilder.append("\tsubKey:$subKey -> ${size}\n")
                        }
                    }
                }

                CrashReporter.logMessage(stringBuilder.toString())
            }
        }

        // Reached on every path except the three early returns: missing file, missing key, and
        // unparseable JSON.
        SharedPrefsProvider.reportPrefsStats(context, sharedPreferences)
    }

    /**
     * Sets the flag to true only when it has never been set, so a value already stored, true or
     * false, is left as it is.
     */
    @WorkerThread
    private fun initDefaultFlag(configsAppState: AppPreferences, prevVersionCode: Int, currentVersionCode: Int) {
        if (configsAppState.needToReportAdConsentPersonalizedResultTypeDueToUpgrade == null) {
            configsAppState.needToReportAdConsentPersonalizedResultTypeDueToUpgrade = true
        }
    }

    /**
     * Returns null when no path is given or the file does not exist. Checking first matters
     * because openOrCreateDatabase would otherwise create an empty database just to migrate
     * nothing.
     */
    @WorkerThread
    private fun openExistingDatabase(context: Context, dbName: String): SQLiteDatabase? {
        val databasePath = context.getDatabasePath(dbName) ?: return null
        return if (databasePath.exists()) {
            context.openOrCreateDatabase(databasePath.absolutePath, Context.MODE_PRIVATE, null)
        } else null

    }

    /**
     * Copies every entry of the older app-state preferences file into the main preferences,
     * keeping each value's type, and then empties the old file. Values of any type not listed in
     * the when are skipped. Running it again finds an empty map and does nothing.
     */
    @WorkerThread
    internal fun migrateAppStatePrefs(context: Context) {
        val prefs = context.getSharedPreferences("com_dormezo_syncmesdk_app_state", Context.MODE_PRIVATE)
        val all = prefs.all
        if (all.isNotEmpty()) {
            val editor = SharedPrefsProvider.getSharedPrefs(context).edit()
            for ((key, value) in all) {
                when (value) {
                    is Int -> {
                        editor.putInt(key, value)
                    }
                    is Boolean -> {
                        editor.putBoolean(key, value)
                    }
                    is Long -> {
                        editor.putLong(key, value)
                    }
                    is String -> {
                        editor.putString(key, value)
                    }
                    is Float -> {
                        editor.putFloat(key, value)
                    }
                    is Set<*> -> {
                        // SharedPreferences only stores string sets, so the unchecked cast matches
                        // what getAll can return for a Set.
                        editor.putStringSet(key, value as Set<String>)
                    }
                }
            }
            // The copy is applied before the source file is cleared. Both calls are apply, so both
            // writes finish asynchronously.
            editor.apply()
            prefs.edit().clear().apply()
        }
    }

    /**
     * Moves call recording files from a folder at the root of external storage into a folder under
     * the public Documents directory, and updates the stored records. The work runs only when the
     * new folder does not exist yet and mkdirs succeeds, so once the folder exists the move is not
     * repeated.
     */
    @WorkerThread
    private fun moveRecordings() {
        val oldRecordingsDir = File(Environment.getExternalStorageDirectory(), "DormeZo_recordings")
        val newRecordingsDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "DormeZo_recordings")

        if (!newRecordingsDir.exists() && newRecordingsDir.mkdirs()) {
            // An empty ".nomedia" file is created in the new folder before any recording is moved
            // into it.
            File(newRecordingsDir, ".nomedia").also { it.createNewFile() }

            // Blocks the worker thread until the record stream emits its first list.
            val records = CallRecordingRepository.callRecordStream.observeRecords(0).blockingFirst()
            //move records
            val newRecords = ArrayList<CallRecord>(records.size)
            val recordsToRemove = ArrayList<Long>(records.size)
            // A record whose file is missing is queued for deletion. A record whose rename fails
            // is neither saved with a new path nor deleted, so it keeps its old path.
            for (record in records) {
                val oldFile = File(record.filePath)
                if (oldFile.exists()) {
                    val newFile = File(newRecordingsDir, oldFile.name)
                    if (oldFile.renameTo(newFile)) {
                        newRecords.add(CallRecord(record.id, record.phoneNumber, newFile.absolutePath, record.startTime, record.duration, record.callType, record.config))
                    }
                } else {
                    recordsToRemove.add(record.id)
                }
            }
            // Only successfully renamed records are saved, each with its new absolute path.
            // blockingAwait waits for the save to finish.
            CallRecordingRepository.callRecordsManager.saveCallRecordsWithoutAddingConfiguration(newRecords, 0).blockingAwait()
            //delete db invalid records
            CallRecordingRepository.callRecordsCleaner.deleteRecordsAndFiles(recordsToRemove, null).subscribe({}, { it.printStackTrace() })
            //delete old files
            val oldFiles = oldRecordingsDir.listFiles()
            // The old folder is removed only when it is missing or unlistable, empty, or holds
            // nothing but ".nomedia", so files that could not be moved are never deleted here.
            if (oldFiles == null || oldFiles.isEmpty() || (oldFiles.size == 1 && oldFiles.getOrNull(0)?.name == ".nomedia")) {
                oldRecordingsDir.deleteRecursively()
            }
        }
    }

    /**
     * Copies A/B experiment rows and theme rows from two legacy SQLite files into the current
     * database, then deletes both legacy files. Each file is copied inside its own try block. A
     * failure is only recorded, and the file is deleted anyway, so any rows that were not copied
     * are lost.
     */
    @WorkerThread
    private fun migrateExperimentsAndThemes(context: Context) {
        //migrate old AB experiments
        openExistingDatabase(context, "com_dormezo_ab_experiments.db")?.use {
            try {
                // Reads every column of every row. getColumnIndex returns -1 for a missing column,
                // and the getter that follows then throws, which lands in the catch below.
                it.query("experiments", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val experimentEntities = ArrayList<ExperimentEntity>(count)
                        val idIndex = cursor.getColumnIndex("_id")
                        val experimentIdIndex = cursor.getColumnIndex("experimentId")
                        val experimentJsonIndex = cursor.getColumnIndex("experimentJson")
                        val experimentTagIndex = cursor.getColumnIndex("tag")
                        val experimentVersionIndex = cursor.getColumnIndex("experimentVersion")
                        val experimentLevelIndex = cursor.getColumnIndex("experimentLevel")

                        while (cursor.moveToNext()) {
                            experimentEntities.add(ExperimentEntity(
                                    cursor.getLong(idIndex),
                                    cursor.getString(experimentIdIndex),
                                    cursor.getString(experimentJsonIndex),
                                    cursor.getString(experimentTagIndex),
                                    cursor.getInt(experimentVersionIndex),
                                    cursor.getInt(experimentLevelIndex)
                            ))
                        }
                        // All rows are inserted in one call after the cursor has been read in
                        // full.
                        DBProvider.instance.database.experimentDao.insertExperiments(experimentEntities)
                    }
                }
            } catch (e: Exception) {
                CrashReporter.recordError("failed to migrate from squidb DB", e)
            }
        }
        // Runs whether or not the copy above succeeded, and also when the file never existed.
        context.deleteDatabase("com_dormezo_ab_experiments.db")

        //migrate themes from the legacy db
        openExistingDatabase(context, "default")?.use {
            try {
                //theme resources
                it.query("TLThemeResource", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val themeResourceEntities = ArrayList<ThemeResourceEntity>(count)
                        val idIndex = cursor.getColumnIndex("id")
                        val deviceFilePathIndex = cursor.getColumnIndex("deviceFilePath")
                        val formatIndex = cursor.getColumnIndex("format")
                        val heightIndex = cursor.getColumnIndex("height")
                        val typeIndex = cursor.getColumnIndex("type")
                        val urlIndex = cursor.getColumnIndex("url")
                        val widthIndex = cursor.getColumnIndex("width")

                        while (cursor.moveToNext()) {
                            themeResourceEntities.add(ThemeResourceEntity(
                                    cursor.getLong(idIndex),
                                    cursor.getString(deviceFilePathIndex),
                                    cursor.getString(formatIndex),
                                    cursor.getInt(widthIndex),
                                    cursor.getInt(heightIndex),
                                    cursor.getString(typeIndex),
                                    cursor.getString(urlIndex)
                            ))
                        }
                        DBProvider.instance.database.themeResourceDao.insertAll(themeResourceEntities)
                    }
                }
                //phones to themes
                it.query("TLPhoneToTheme", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val phoneToThemesEntities = ArrayList<PhoneThemeEntity>(count)
                        val idIndex = cursor.getColumnIndex("id")
                        val phoneNumberIndex = cursor.getColumnIndex("phoneNumber")
                        val themeIdIndex = cursor.getColumnIndex("themeId")
                        val themeTypeIndex = cursor.getColumnIndex("themeType")

                        while (cursor.moveToNext()) {
                            phoneToThemesEntities.add(PhoneThemeEntity(
                                    cursor.getLong(idIndex),
                                    cursor.getString(phoneNumberIndex),
                                    cursor.getString(themeIdIndex),
                                    ThemeType.valueOf(cursor.getString(themeTypeIndex))
                            ))
                        }
                        DBProvider.instance.database.phoneToThemeDao.insertAll(phoneToThemesEntities)
                    }
                }
                //all themes
                it.query("TLTheme", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val themeEntries = ArrayList<ThemeEntity>(count)
                        val idIndex = cursor.getColumnIndex("id")
                        val categoryIndex = cursor.getColumnIndex("category")
                        val fullResourceIndex = cursor.getColumnIndex("fullResource")
                        val premiumIndex = cursor.getColumnIndex("premium")
                        val previewPhotoIndex = cursor.getColumnIndex("previewPhoto")
                        val previewVideoIndex = cursor.getColumnIndex("previewVideo")
                        val thumbnailIndex = cursor.getColumnIndex("thumbnail")
                        val titleIndex = cursor.getColumnIndex("title")

                        while (cursor.moveToNext()) {
                            // 0 is passed as the first argument, and the legacy "id" column goes
                            // into the second argument as a string.
                            themeEntries.add(ThemeEntity(
                                    0,
                                    cursor.getString(idIndex),
                                    if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex),
                                    cursor.getString(categoryIndex),
                                    cursor.getInt(premiumIndex) > 0,
                                    cursor.getLong(thumbnailIndex),
                                    cursor.getLong(fullResourceIndex),
                                    cursor.getLong(previewPhotoIndex),
                                    if (cursor.isNull(previewVideoIndex)) null else cursor.getLong(previewVideoIndex)
                            ))
                        }
                        DBProvider.instance.database.themeDao.insertAll(themeEntries)
                    }
                }
            } catch (e: Exception) {
                CrashReporter.recordError("failed to migrate from requery DB", e)
            }
        }
        // Deletes the legacy theme database even when the copy failed.
        context.deleteDatabase("default")

        //read the Google+ manager's access token state
        SocialNetworkManagers.getManager(SocialNetworkType.GOOGLE_PLUS)?.accessTokenState
    }

    /**
     * Copies four tables from the legacy caller ID database into the current DAOs, checking that
     * each table exists before reading it, and then drops the legacy tables and trigger. There is
     * no try block here, so an exception leaves the remaining tables in place and propagates out
     * of upgrade before the upgraded flag is set.
     */
    @WorkerThread
    private fun migrateCallerIdDatabase(context: Context) {
        openExistingDatabase(context, "com_dormezo_caller_id.db")?.use {
            //migrating from top spamers
            if (DbUtil.isTableExists(it, "top_spammers")) {
                it.query("top_spammers", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val topSpammers = ArrayList<TopSpammer>(count)

                        val nameIndex = cursor.getColumnIndex("name")
                        val phoneNumberIndex = cursor.getColumnIndex("phone_number")
                        val reportedAsSpamIndex = cursor.getColumnIndex("reported_as_spam")
                        val isBlockedIndex = cursor.getColumnIndex("is_blocked_column")

                        while (cursor.moveToNext()) {
                            topSpammers.add(TopSpammer(
                                    0, cursor.getString(nameIndex), cursor.getString(phoneNumberIndex),
                                    cursor.getInt(reportedAsSpamIndex), cursor.getInt(isBlockedIndex) > 0
                            ))
                        }
                        DBProvider.instance.database.topSpammersDao.insertAll(topSpammers)
                    }
                }
            }
            //migration offline caller id
            if (DbUtil.isTableExists(it, "offline_caller_id")) {
                it.query("offline_caller_id", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val contacts = ArrayList<OfflineCallerId>(count)
                        val nameIndex = cursor.getColumnIndex("name")
                        val phoneNumberIndex = cursor.getColumnIndex("phone_number")
                        val thumbnailPathIndex = cursor.getColumnIndex("thumbnail_path")
                        val photoPathIndex = cursor.getColumnIndex("photo_path")
                        val reportedAsSpamIndex = cursor.getColumnIndex("reported_as_spam")
                        val isBigSpammerIndex = cursor.getColumnIndex("is_big_spammer")

                        while (cursor.moveToNext()) {
                            // Rows with a NULL phone number are skipped. For the other text
                            // columns, getString returns null on NULL anyway.
                            val phoneNumber = (if (cursor.isNull(phoneNumberIndex)) null else cursor.getString(phoneNumberIndex)) ?: continue
                            contacts.add(OfflineCallerId(
                                    0, cursor.getString(nameIndex),
                                    phoneNumber,
                                    cursor.getString(thumbnailPathIndex),
                                    cursor.getString(photoPathIndex),
                                    cursor.getInt(reportedAsSpamIndex), cursor.getInt(isBigSpammerIndex) > 0
                            ))
                        }
                        DBProvider.instance.database.offlineCallerIdDao.insertAll(contacts)
                    }
                }
            }
            //migrate geo location
            if (DbUtil.isTableExists(it, "geo_location")) {
                it.query("geo_location", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val geoLocations = ArrayList<GeoLocation2>(count)

                        val idIndex = cursor.getColumnIndex("_id")
                        val latitudeIndex = cursor.getColumnIndex("latitude")
                        val longitudeIndex = cursor.getColumnIndex("longitude")
                        val countryIndex = cursor.getColumnIndex("country")
                        val countryCodeIndex = cursor.getColumnIndex("country_code")
                        val regionIndex = cursor.getColumnIndex("region")

                        while (cursor.moveToNext()) {
                            // Rows without an id are skipped, because the id is required by the
                            // new entity.
                            val id = (if (cursor.isNull(idIndex)) null else cursor.getString(idIndex)) ?: continue
                            geoLocations.add(GeoLocation2(
                                    0,
                                    id,
                                    cursor.getDouble(latitudeIndex).let { if (it == 0.0) null else it },
                                    cursor.getDouble(longitudeIndex).let { if (it == 0.0) null else it },
                                    if (cursor.isNull(countryIndex)) null else cursor.getString(countryIndex),
                                    if (cursor.isNull(countryCodeIndex)) null else cursor.getString(countryCodeIndex),
                                    if (cursor.isNull(regionIndex)) null else cursor.getString(regionIndex)
                            ))
                        }
                        // insertCapped is used here instead of insertAll.
                        DBProvider.instance.database.geoLocationDao.insertCapped(geoLocations)
                    }
                }
            }
            //migration offline social networks
            if (DbUtil.isTableExists(it, "offline_social_networks")) {
                it.query("offline_social_networks", null, null, null, null, null, null).use { cursor ->
                    val count = cursor.count
                    if (count > 0) {
                        val socialNetworks = ArrayList<OfflineSocialNetwork>(count)

                        val snTypeIndex = cursor.getColumnIndex("sn_type")
                        val snIdIndex = cursor.getColumnIndex("sn_id")
                        val idTypeIndex = cursor.getColumnIndex("id_type")
                        val thumbnailIndex = cursor.getColumnIndex("thumbnail")
                        val phoneNumberIndex = cursor.getColumnIndex("phone_number")
                        val firstNameIndex = cursor.getColumnIndex("first_name")
                        val middleNameIndex = cursor.getColumnIndex("middle_name")
                        val lastNameIndex = cursor.getColumnIndex("last_name")
                        val urlIndex = cursor.getColumnIndex("profile_url")
                        val userNameIndex = cursor.getColumnIndex("username")

                        while (cursor.moveToNext()) {
                            // Only entries with a phone number are migrated. The other text
                            // columns map NULL to null explicitly.
                            val phoneNumber = (if (cursor.isNull(phoneNumberIndex)) null else cursor.getString(phoneNumberIndex)) ?: continue
                            socialNetworks.add(OfflineSocialNetwork(
                                    0,
                                    if (cursor.isNull(snTypeIndex)) null else cursor.getString(snTypeIndex),
                                    if (cursor.isNull(snIdIndex)) null else cursor.getString(snIdIndex),
                                    cursor.getInt(idTypeIndex),
                                    if (cursor.isNull(thumbnailIndex)) null else cursor.getString(thumbnailIndex),
                                    phoneNumber,
                                    if (cursor.isNull(firstNameIndex)) null else cursor.getString(firstNameIndex),
                                    if (cursor.isNull(middleNameIndex)) null else cursor.getString(middleNameIndex),
                                    if (cursor.isNull(lastNameIndex)) null else cursor.getString(lastNameIndex),
                                    if (cursor.isNull(urlIndex)) null else cursor.getString(urlIndex),
                                    if (cursor.isNull(userNameIndex)) null else cursor.getString(userNameIndex)
                            ))
                        }
                        DBProvider.instance.database.offlineSocialNetworkDao.insertAll(socialNetworks)
                    }
                }
            }

            //drop legacy tables
            it.execSQL("DROP TABLE IF EXISTS `top_spammers`")
            // The "hints" table and its trigger are dropped without being copied. The drops run
            // only after all copies above have finished, so an earlier exception leaves the legacy
            // tables in place for a later attempt.
            it.execSQL("DROP TRIGGER IF EXISTS `hints_300`")
            it.execSQL("DROP TABLE IF EXISTS `hints`")
            it.execSQL("DROP TABLE IF EXISTS `offline_caller_id`")
            it.execSQL("DROP TABLE IF EXISTS `geo_location`")
            it.execSQL("DROP TABLE IF EXISTS `offline_social_networks`")
        }
    }

    /**
     * Applies every migration whose threshold is at least the previous version code. Thresholds
     * are cumulative, so upgrading from 300 runs every step with a threshold of 300 or above, in
     * ascending order. A prevVersionCode of 0 or less skips all steps, but still records the
     * version, clears temporary files and handles the API 24 notification. Calls are synchronized
     * on this object, so concurrent callers wait, and the later one returns at the flag check.
     */
    @WorkerThread
    @Synchronized
    fun upgrade(context: Context, prevVersionCode: Int, currentVersionCode: Int) {
        if (upgraded) {
            return
        }
        // The version change is logged before any step, so a crash inside a step is tied to the
        // upgrade path being run.
        CrashReporter.log("upgrading from version $prevVersionCode to $currentVersionCode")
        val appPrefs = AppPreferences
        val sharedPreferences = SharedPrefsProvider.getSharedPrefs(context)

        // Version-gated steps run only when an earlier version was recorded.
        if (prevVersionCode > 0) {
            if (prevVersionCode <= 215) appPrefs.setCallLogsFetchedIntoRecents(true)
            if (prevVersionCode <= 219) migrateAppStatePrefs(context)
            if (prevVersionCode <= 222 && appPrefs.isRegistered) appPrefs.setCallerIdActivatedDialogShown(true)
            if (prevVersionCode <= 229) {
                ContactsBackupPromoNotification.scheduleIfNeeded()

                ContactsMergeTaskService.reschedule(context)
            }

            // Only for prevVersionCode 239 or lower, and only when isSupported is true.
            if (prevVersionCode <= 239 && appPrefs.isSupported) appPrefs.isUseOldSync = true
            if (prevVersionCode <= 261) SearchActivity.upgradeData(context)
            if (prevVersionCode <= 286) ConfigUpdateWorker.reschedule(context, false, true)
            // The sync is delayed by 12 hours, which is 43200 seconds.
            if (prevVersionCode <= 298) SyncWorker.scheduleSyncInSeconds(context, TimeUnit.HOURS.toSeconds(12))
            if (prevVersionCode <= 305) appPrefs.loggedInToAnySocialNetworkSoFar = SocialNetworkManagers.hasActiveManager()
            if (prevVersionCode <= 311) {
                // Locale.US.country is "US". The comparison ignores case, so a stored "us" also
                // makes the country be resolved again.
                if (Locale.US.country.equals(appPrefs.countryName, true)) {
                    CountryResolvingHelper.doGetCountry(null)
                }
            }
            if (prevVersionCode <= 327 && appPrefs.isSupported) appPrefs.setNeedToShowGoogleSignInPromotionAfterUpgrade(true)
            if (prevVersionCode <= 360) {
                RemindMeAlarmReceiver.rescheduleAlarms(context)
            }
            if (prevVersionCode <= 364) {
                //refresh email address
                File(context.getExternalFilesDir("email_invitations"), "my_details").deleteQuietly()
                EmailManager.getUserEmail(context)
            }

            // A failure here is recorded and does not stop the rest of the upgrade.
            if (prevVersionCode <= 368 && !appPrefs.isSupported) {
                try {
                    val contactHolders = ContactConverter().convertFirst(ContactCache.getContacts())
                    SmartCloudSyncAdapter.insertUser(SocialNetworkManagers.getSocialNetworksByType(), contactHolders, true)
                } catch (e: Exception) {
                    CrashReporter.recordError("failed to insert user during upgrade", e)
                }
            }

            if (prevVersionCode <= 373) {
                SocialNetworkManagers.getManager(SocialNetworkType.SYNC_PREMIUM)?.logout()

                MissedCallAssistantSmsLinkJobTask.reschedule(context)
            }

            if (prevVersionCode <= 378) {
                moveRecordings()
            }

            if (prevVersionCode <= 379) {
                appPrefs.facebookLastFriendsUpdateTime = 0L
            }

            // A half-open range: previous versions 380 through 388 set the flag. Example: 385 sets
            // it, while 379 and 389 do not.
            if (380 <= prevVersionCode && prevVersionCode < 389) {
                appPrefs.needRestorePurchases = true
            }

            if (prevVersionCode <= 392) {
                // Prefers the newer "pref_token_2" value. When that value is null or empty, it
                // falls back to the older "pref_token" value.
                val tokenEncrypted = sharedPreferences.getString("pref_token_2", null)
                val newToken = if (tokenEncrypted.isNullOrEmpty()) {
                    sharedPreferences.getString("pref_token", null)
                } else {
                    // Drops the first third of the string (integer division), keeps the first half
                    // of what remains, and reverses it. Example: a 12-character string becomes
                    // characters 4 to 7 in reverse order.
                    tokenEncrypted.substring(tokenEncrypted.length / 3).let { it.substring(0, it.length / 2) }.reversed()
                }

                // Only a non-null token is saved. The server token is not written when neither key
                // held one.
                if (newToken != null) {
                    appPrefs.setServerAccessToken(context, newToken)
                }
                // Both legacy keys are removed whether or not a token was found.
                sharedPreferences.edit().remove("pref_token").remove("pref_token_2").apply()
            }

            if (prevVersionCode <= 394) {
                migrateExperimentsAndThemes(context)
            }

            if (prevVersionCode <= 410) {
                //reschedule all promo notifications:
                val allNotifications = PromoNotificationsManager.INSTANCE.getAllNotifications()
                // getAllNotifications may return null, in which case no promo is rescheduled.
                allNotifications?.forEach {
                    PromoService.reschedule(context, it)
                }
                ContactsBackupTaskService.reschedule(context)
                ContactsMergeTaskService.reschedule(context)
            }

            if (prevVersionCode <= 428) {
                // Runs after every earlier step, so the MeCard it repairs is the one those steps
                // left in preferences.
                cleanMeCard(context, appPrefs)
            }

            if (prevVersionCode <= 451) {
                //migrate the legacy caller id DB
                migrateCallerIdDatabase(context)
            }

            //init default flags, in case we've upgraded
            initDefaultFlag(appPrefs, prevVersionCode, currentVersionCode)
        }

        // Written only when the code changed, including a fresh install where prevVersionCode is
        // 0.
        if (currentVersionCode != prevVersionCode) {
            appPrefs.lastVersionCode = currentVersionCode
        }

        //delete temporary files
        TempFiles.clearTempFiles(context)

        // Only on API 24 exactly is the notification for NotificationType.DURING_CALL cancelled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            NotificationChannels.notificationManager(context).cancel(NotificationType.DURING_CALL.id)
        }

        // Set last, so an exception in any step leaves it false, and a later call runs all
        // applicable steps again.
        upgraded = true
    }

    /**
     * Keys for the HashSet deduplication in cleanMeCard. Data class equality compares the value
     * and the source together.
     */
    private data class EmailAndSource(val email: String, val source: String)
    private data class WebsiteAndSource(val website: String, val source: String)
    private data class PhoneAndSource(val phone: String, val source: String)
}
