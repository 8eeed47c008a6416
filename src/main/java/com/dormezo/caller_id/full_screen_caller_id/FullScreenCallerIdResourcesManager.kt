/*
 * Keeps the caller-id themes: it pulls the theme list from a web service once per process into a
 * local database, turns stored rows into Theme objects for listing and for lookup by phone number,
 * stores the chosen theme in shared preferences, and schedules background work to download theme
 * files and clean old ones. fetchThemesFromServer merges server themes into stored rows, replacing
 * resource rows whose url changed and deleting their files. getUpdatedResources schedules
 * downloads and observes each work item on the main thread, recording the target path in an
 * in-memory url-to-path map that getResourceFromMemCache reads. getThemes triggers a fetch when
 * the database is empty and always puts the default theme first.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.WorkInfo

import app.themes.db.ThemeEntity
import app.themes.db.ThemeResourceEntity

import app.util.TempFiles
import util.ThreadUtils

import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ThemeType
import com.dormezo.db.DBProvider
import com.dormezo.job_task.CallerIdThemesFilesCleaningWorker
import com.dormezo.job_task.ThemeResourceFetchWorker
import com.dormezo.job_task.WorkerManagerUtils
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.PhoneUtil
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.themes.response.DCGetThemesResponse

import java.io.File
import java.util.NoSuchElementException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object FullScreenCallerIdResourcesManager {
    /**
     * Set only after a fetch has written its results, and never reset here, so later calls in the
     * same process return at once. A failed request or a null list leaves it false, so a later
     * call retries.
     */
    private val isThemesFetchedFromServerInSession: AtomicBoolean = AtomicBoolean(false)
    /**
     * Download folder for files fetched by getUpdatedResources, under the app cache directory. The
     * trailing slash lets a sanitized url be appended directly to form a file path.
     */
    private val cachedFilesRoot: String by lazy {
        App.instance().cacheDir.absolutePath + "/themes_resources/"
    }

    /**
     * Folder under the app files directory that holds the full resource of a theme chosen in
     * setSelectedTheme, either globally or per phone.
     */
    val callerIdThemeFolder: File by lazy {
        File(App.instance().filesDir, "themes_resources")
    }

    private val defaultTheme: DefaultTheme by lazy {
        DefaultTheme(R.string.activity_caller_id_theme_chooser__default_theme_title)
    }

    /**
     * Holds each forever-observer by its work id so the observer can find and detach itself once
     * its work finishes.
     */
    private val workObservers = ConcurrentHashMap<UUID, Observer<WorkInfo?>>()
    /**
     * Maps a resource url to the file path of a finished download. getResourceFromMemCache drops
     * an entry whose file no longer exists.
     */
    private val resourcesCache = ConcurrentHashMap<String, String>()

    /**
     * Each property reads and writes one string in a private preferences file. Setters use
     * apply(), so later reads see the value at once while the disk write is asynchronous. Storing
     * null removes the key, so the getter returns null again.
     */
    class Configs {

        private val prefsNameSpace = "full_screen_prefs"
        private val permanentResourcePrefKey = "permanent_resource"
        private val selectedThemeIdPrefKey = "selected_theme_id"
        private val selectedThemeTitlePrefKey = "selected_theme_title"
        private val sharedPrefs: SharedPreferences = App.instance().getSharedPreferences(prefsNameSpace, Context.MODE_PRIVATE)

        // Absolute path of the full-resource file for the globally selected remote theme, or null
        // when the default theme is selected.
        var lastPermanentResource: String?
            get() = sharedPrefs.getString(permanentResourcePrefKey, null)
            set(value) = sharedPrefs.edit().putString(permanentResourcePrefKey, value).apply()

        var selectedThemeId: String?
            get() = sharedPrefs.getString(selectedThemeIdPrefKey, null)
            set(value) = sharedPrefs.edit().putString(selectedThemeIdPrefKey, value).apply()

        var selectedThemeTitle: String?
            get() = sharedPrefs.getString(selectedThemeTitlePrefKey, null)
            set(value) = sharedPrefs.edit().putString(selectedThemeTitlePrefKey, value).apply()
    }

    val configs = Configs()

    /**
     * Holds one server theme with its resources mapped to new entities that are not yet saved,
     * before fetchThemesFromServer inserts them or merges them into stored rows.
     */
    class ThemeDTOEx(var themeId: String,
                     var category: String,
                     var fullResource: ThemeResourceEntity,
                     var isPremium: Boolean,
                     var previewPhoto: ThemeResourceEntity,
                     var previewVideo: ThemeResourceEntity?,
                     var thumbnail: ThemeResourceEntity,
                     var title: String)

    // copies the server values into the stored resource when its url changed; returns whether it did
    private fun updatedResourceIfNeeded(serverResource: ThemeResourceEntity,
                                        storedResource: ThemeResourceEntity): Boolean {
        // Only a url change counts: a new format or size under the same url leaves the stored row
        // as it is. The old file is deleted and deviceFilePath cleared so the resource must be
        // downloaded again. The row keeps its id, so the theme's reference to it stays valid.
        if (serverResource.url != storedResource.url) {
            storedResource.deviceFilePath?.let { File(it).delete() }
            storedResource.deviceFilePath = null
            storedResource.format = serverResource.format
            storedResource.height = serverResource.height
            storedResource.width = serverResource.width
            storedResource.type = serverResource.type
            storedResource.url = serverResource.url

            return true
        }
        return false
    }

    /**
     * Each referenced resource row is loaded by id. The non-null asserts throw if the thumbnail,
     * full or preview-photo row is missing. A missing title becomes an empty string, and the
     * preview video stays null when the theme has none.
     */
    private fun mapToRemoteTheme(themeEntity: ThemeEntity): RemoteTheme {
        val themeResourceDao = DBProvider.instance.database.themeResourceDao
        val previewPhoto = themeResourceDao.findById(themeEntity.previewPhoto)!!
        val previewVideo = themeEntity.previewVideo?.let { themeResourceDao.findById(it) }
        val fullResource = themeResourceDao.findById(themeEntity.fullResource)!!
        val thumbnail = themeResourceDao.findById(themeEntity.thumbnail)!!

        return RemoteTheme(themeEntity.themeId,
                themeEntity.title ?: "",
                themeEntity.category,
                themeEntity.isPremium,
                mapToThemeResource(thumbnail),
                mapToThemeResource(fullResource),
                mapToThemeResource(previewPhoto),
                previewVideo?.let { mapToThemeResource(it) }
        )
    }

    /**
     * Takes the first IMAGE preview as the preview photo and the first VIDEO preview, if any, as
     * the video. The full and thumbnail resources must be present or the asserts throw. A theme
     * with no image preview throws NoSuchElementException, which fetchThemesFromServer does not
     * catch.
     */
    private fun mapToThemeEntity(serverTheme: DCGetThemesResponse.DCTheme): ThemeDTOEx {
        val fullResource = mapResource(serverTheme.full)!!
        val thumbnail = mapResource(serverTheme.thumbnail)!!

        serverTheme.previews.forEach {
            if (it.type == ResourceType.IMAGE.type) {
                val preview = mapResource(it)!!
                val video = mapResource(serverTheme.previews.find { it.type == ResourceType.VIDEO.type })
                return ThemeDTOEx(serverTheme.themeId, serverTheme.category, fullResource, serverTheme.isPremium, preview, video, thumbnail, serverTheme.title)
            }
        }

        throw NoSuchElementException("Collection contains no element matching the predicate.")
    }

    /**
     * A null input gives null. Otherwise only the server fields are copied, so the entity has no
     * device file path.
     */
    private fun mapResource(resource: DCGetThemesResponse.DCResource?): ThemeResourceEntity? {
        resource ?: return null
        return ThemeResourceEntity(format = resource.format, width = resource.width, height = resource.height,
                type = resource.type, url = resource.url)
    }

    /**
     * The non-null assert throws when the stored type string matches no ResourceType.
     */
    private fun mapToThemeResource(themeResourceEntity: ThemeResourceEntity)
            = ThemeResource(themeResourceEntity.rowId, themeResourceEntity.url, themeResourceEntity.deviceFilePath, ResourceType.getType(themeResourceEntity.type)!!, themeResourceEntity.height, themeResourceEntity.width)

    /**
     * Format is written as an empty string because ThemeResource carries no format.
     */
    private fun mapToThemeResourceEntity(themeResource: ThemeResource)
            = ThemeResourceEntity(themeResource.id, themeResource.deviceFilePath, "", themeResource.width, themeResource.height, themeResource.type.type, themeResource.url)


    @WorkerThread
    @Synchronized
    fun fetchThemesFromServer() {
        if (isThemesFetchedFromServerInSession.get()) {
            return
        }

        // Any exception from the web service, or a null theme list, ends the call without touching
        // the database and without setting the flag.
        val serverThemes = try {
            SMServicesFacade.INSTANCE.themesWebService.getThemes().themes
        } catch (t: Throwable) {
            null
        } ?: return

        val themeDao = DBProvider.instance.database.themeDao
        val themeResourceDao = DBProvider.instance.database.themeResourceDao
        val themesToInsert = ArrayList<ThemeEntity>()
        val resourcesToInsert = ArrayList<ThemeResourceEntity>()

        for (theme in serverThemes) {
            val storedTheme = themeDao.findByThemeId(theme.themeId)
            val mapped = mapToThemeEntity(theme)
            val fullResource = mapped.fullResource
            val thumbnail = mapped.thumbnail
            val previewPhoto = mapped.previewPhoto
            val previewVideo = mapped.previewVideo

            // For a new theme, each resource is inserted on its own first so the returned row ids
            // can be stored in the theme entity.
            if (storedTheme == null) {
                themesToInsert.add(ThemeEntity(themeId = theme.themeId, title = theme.title,
                        category = theme.category, isPremium = theme.isPremium,
                        thumbnail = themeResourceDao.insert(thumbnail), fullResource = themeResourceDao.insert(fullResource),
                        previewPhoto = themeResourceDao.insert(previewPhoto), previewVideo = previewVideo?.let { themeResourceDao.insert(it) }))
            } else {
                // update entity if needed
                storedTheme.category = mapped.category
                storedTheme.isPremium = mapped.isPremium
                storedTheme.title = mapped.title

                // now handle updated resources
                themeResourceDao.findById(storedTheme.fullResource)!!.let {
                    if (updatedResourceIfNeeded(fullResource, it)) {
                        resourcesToInsert.add(it)
                    }
                }

                themeResourceDao.findById(storedTheme.previewPhoto)!!.let {
                    if (updatedResourceIfNeeded(previewPhoto, it)) {
                        resourcesToInsert.add(it)
                    }
                }

                themeResourceDao.findById(storedTheme.thumbnail)!!.let {
                    if (updatedResourceIfNeeded(thumbnail, it)) {
                        resourcesToInsert.add(it)
                    }
                }

                // now preview video
                val serverPreviewVideo = previewVideo
                val storedPreviewVideo = storedTheme.previewVideo?.let { themeResourceDao.findById(it) }
                // Video cases: if both server and store have one, update it when its url changed.
                // If the server dropped it, delete the file and the row. If the server added one,
                // insert it and link its new id to the theme.
                if (serverPreviewVideo != null && storedPreviewVideo != null) {
                    if (updatedResourceIfNeeded(serverPreviewVideo, storedPreviewVideo)) {
                        resourcesToInsert.add(storedPreviewVideo)
                    }
                } else if (serverPreviewVideo == null && storedPreviewVideo != null) {
                    storedPreviewVideo.deviceFilePath?.let { File(it).delete() }
                    themeResourceDao.deleteById(storedPreviewVideo.rowId)
                } else if (serverPreviewVideo != null && storedPreviewVideo == null) {
                    storedTheme.previewVideo = themeResourceDao.insert(serverPreviewVideo)
                }

                themesToInsert.add(storedTheme)
            }
        }

        // Changed resource rows are written before the theme rows, each as one batch.
        themeResourceDao.insertAll(resourcesToInsert)
        themeDao.insertAll(themesToInsert)

        // The flag is set only after both batches are written, so an exception before this point
        // lets the fetch run again.
        isThemesFetchedFromServerInSession.set(true)
    }

    @UiThread
    fun getResourceFromMemCache(url: String): String? {
        // Also checks that the file still exists on disk. A missing file removes the entry and
        // returns null, so the caller falls back to other sources.
        val filePath = resourcesCache[url] ?: return null

        return if (File(filePath).exists()) {
            filePath
        } else {
            resourcesCache.remove(url)
            null
        }
    }

    @WorkerThread
    fun getSelectedTheme(): Theme {
        // A null or empty stored id gives the default theme.
        return getTheme(configs.selectedThemeId)
    }

    @UiThread
    fun getSelectedThemeTitle(context: Context): String {
        return configs.selectedThemeTitle ?: context.getString(R.string.activity_caller_id_theme_chooser__default_theme_title)
    }

    @WorkerThread
    fun getTheme(themeId: String?): Theme {
        // An id with no stored row, like a null or empty id, falls back to the shared default
        // theme.
        if (themeId.isNullOrEmpty()) {
            return defaultTheme
        } else {
            val themeEntity = DBProvider.instance.database.themeDao.findByThemeId(themeId)
            return themeEntity?.let { mapToRemoteTheme(it) } ?: defaultTheme
        }
    }

    @WorkerThread
    fun getThemeForPhones(phones: Collection<String>?): Theme {
        // Only the first row returned for the phones is used. BUILD_IN_FLOATING gives a new
        // DefaultTheme built with no arguments rather than the shared one. SERVER_FULL_SCREEN with
        // a non-empty id looks up that theme. Any other case falls through to the globally
        // selected theme.
        if (!phones.isNullOrEmpty()) {
            val themeForPhones = DBProvider.instance.database
                    .phoneToThemeDao.findByPhoneNumbers(phones)
                    .getOrNull(0)?.let {
                        when {
                            it.themeType == ThemeType.BUILD_IN_FLOATING -> DefaultTheme()
                            it.themeType == ThemeType.SERVER_FULL_SCREEN &&
                                    it.themeId!!.isNotEmpty() -> getTheme(it.themeId!!)
                            else -> null
                        }
                    }

            if (themeForPhones != null) {
                return themeForPhones
            }
        }

        return getSelectedTheme()
    }

    @WorkerThread
    fun getThemes(): Themes {
        // The selection is read before any fetch. It is passed through so the caller can mark the
        // selected theme.
        val selectedThemeId = configs.selectedThemeId
        val themeDao = DBProvider.instance.database.themeDao
        var themes = themeDao.getAll()
        val themesInMemory = ArrayList<Theme>(themes.size + 1)

        // A fetch happens only when no theme is stored. Since fetchThemesFromServer returns at
        // once after one success in this process, the list can stay empty.
        if (themes.isEmpty()) {
            // we have no themes, let's first do fetch
            fetchThemesFromServer()
            themes = themeDao.getAll()
        }

        // The default theme always comes first. For example, two stored themes give a list of
        // three with the default at index 0.
        themesInMemory.add(defaultTheme)
        themes.forEach {
            themesInMemory.add(mapToRemoteTheme(it))
        }

        return Themes(themesInMemory, selectedThemeId)
    }

    @WorkerThread
    fun getThemesForAllPhones(): List<RemoteTheme> {
        val phoneThemes = DBProvider.instance.database.phoneToThemeDao.getAll()
        val themeIds = HashSet<String>()
        for (phoneTheme in phoneThemes) {
            // Only server full-screen entries add ids. The set merges an id shared by several
            // phones.
            if (phoneTheme.themeType == ThemeType.SERVER_FULL_SCREEN) {
                themeIds += phoneTheme.themeId!!
            }
        }

        // Goes through getThemes, which may fetch from the server when nothing is stored. The
        // default theme is then dropped by the RemoteTheme filter.
        val mappedThemeResources = getThemes()
        return mappedThemeResources.themes.filterIsInstance<RemoteTheme>().filter { it.id in themeIds }
    }

    @WorkerThread
    fun getUpdatedResources(someContext: Context, requestFetchingFilesFromServer: Boolean, vararg themeResources: ThemeResource): UpdatedThemeResource {
        // Uses the application context when there is one, and the given context otherwise.
        val context = someContext.applicationContext ?: someContext
        val themeResourceDao = DBProvider.instance.database.themeResourceDao
        // When a fetch is requested, a stored path whose file has vanished is cleared in the
        // database and the cache. A download is then scheduled for every given resource, whether
        // or not its file exists.
        if (requestFetchingFilesFromServer) {
            val themeResourceEntities = ArrayList<ThemeResourceEntity>()
            for (themeResource in themeResources) {
                val entity = mapToThemeResourceEntity(themeResource)
                themeResource.deviceFilePath?.let {
                    if (!File(it).exists()) {
                        // the file is gone from the device, so forget its path
                        entity.deviceFilePath = null
                        themeResourceEntities.add(entity)
                        resourcesCache.remove(entity.url)
                    }
                }

                // The target is the cache root plus the sanitized url, so the same url always maps
                // to the same file.
                val targetFilePath = cachedFilesRoot + TempFiles.sanitizeUrl(entity.url)
                // fetch the file into the cache folder and remember its path once done
                val workManager = WorkerManagerUtils.getWorkManager(context)
                // Scheduling and observing run on the main thread because LiveData.observeForever
                // must be called there.
                ThreadUtils.runOnMainThread {
                    val uuid = ThemeResourceFetchWorker.schedule(workManager, entity.url, targetFilePath, entity.rowId)
                    val workInfoBtUuidLiveData = workManager.getWorkInfoByIdLiveData(uuid)
                    val workObserver = Observer<WorkInfo?> {
                        // isFinished is true for succeeded, failed and cancelled work, so the path
                        // is recorded in every case. getResourceFromMemCache later drops it if no
                        // file was written.
                        if (it?.state?.isFinished == true) {
                            resourcesCache[entity.url] = targetFilePath
                            // Removing the entry from the map first means only the first finished
                            // callback detaches the observer.
                            val removedObserver = workObservers.remove(uuid)
                            removedObserver?.let {
                                workInfoBtUuidLiveData.removeObserver(it)
                            }
                        }
                    }
                    workObservers[uuid] = workObserver
                    workInfoBtUuidLiveData.observeForever(workObserver)
                }
            }
            // Writes back only the rows whose file had vanished.
            themeResourceDao.insertAll(themeResourceEntities)
        }

        // The result holds only the rows findDownloadedByIds returns for the given ids, mapped
        // back to ThemeResource. isError is true when the device reports no internet at this
        // moment.
        val resultList = themeResourceDao.findDownloadedByIds(ArrayList<Long>(themeResources.size).apply {
            themeResources.forEach {
                this.add(it.id)
            }
        }).mapTo(ArrayList()) {
            mapToThemeResource(it)
        }

        val internetOn = PhoneUtil.isInternetOn(context)
        return UpdatedThemeResource(resultList, !internetOn)
    }

    @UiThread
    fun getUpdatedResourcesAsLiveData(someContext: Context, vararg themeResources: ThemeResource): MutableLiveData<UpdatedThemeResource> {
        val context = someContext.applicationContext ?: someContext
        val liveData = DBProvider.instance.database.themeResourceDao.observeByIds(ArrayList<Long>(themeResources.size).apply {
            themeResources.forEach {
                this.add(it.id)
            }
        })

        // Each time the LiveData gets its first active observer, downloads are scheduled on the IO
        // executor. That result is dropped, and the updated rows arrive through the observed
        // source instead.
        return object : MediatorLiveData<UpdatedThemeResource>() {
            override fun onActive() {
                super.onActive()
                SyncExecutors.ioExecutor.execute {
                    getUpdatedResources(context, true, *themeResources)
                }
            }
        }.apply {
            // Each database emission recomputes the resources on the IO executor without
            // scheduling downloads, then posts the result.
            addSource(liveData) {
                SyncExecutors.ioExecutor.execute {
                    this.postValue(getUpdatedResources(context, false, *themeResources))
                }
            }
        }
    }

    @UiThread
    fun isUsingCustomizedTheme(): Boolean {
        // True whenever a selected id is stored, which setSelectedTheme does only for a remote
        // theme chosen without phone numbers.
        return configs.selectedThemeId != null
    }

    @WorkerThread
    fun setSelectedTheme(context: Context, theme: Theme, phoneNumbers: Collection<String>?): LiveData<WorkInfo?>? {
        var fetchingLiveData: LiveData<WorkInfo?>? = null
        // With no phone numbers the choice is global and kept in preferences. Otherwise it is
        // saved per phone in the database.
        if (phoneNumbers.isNullOrEmpty()) {

            if (theme is RemoteTheme) {
                // Cleaning is rescheduled only when switching to a different theme while a
                // permanent file path is already stored.
                if (configs.selectedThemeId != theme.id) {
                    if (configs.lastPermanentResource != null) {
                        CallerIdThemesFilesCleaningWorker.reschedule(context)
                    }
                }

                configs.selectedThemeId = theme.id
                // The path is built from the sanitized full-resource url under
                // callerIdThemeFolder, so reselecting a theme gives the same path.
                configs.lastPermanentResource = File(callerIdThemeFolder, TempFiles.sanitizeUrl(theme.full.url)).absolutePath
                configs.selectedThemeTitle = theme.title
                val workManager = WorkerManagerUtils.getWorkManager(context)
                // The returned LiveData lets the caller follow the download. It stays null for the
                // default theme.
                val uuid = ThemeResourceFetchWorker.schedule(workManager, theme.full.url, configs.lastPermanentResource!!, theme.full.id)
                fetchingLiveData = workManager.getWorkInfoByIdLiveData(uuid)
            } else if (theme is DefaultTheme) {
                // Choosing the default theme globally reschedules cleaning and clears all three
                // stored values.
                CallerIdThemesFilesCleaningWorker.reschedule(context)
                configs.selectedThemeId = null
                configs.lastPermanentResource = null
                configs.selectedThemeTitle = null
            }
        } else {
            if (theme is RemoteTheme) {
                val filePath = File(callerIdThemeFolder, TempFiles.sanitizeUrl(theme.full.url)).absolutePath
                // The per-phone mapping is saved first. Cleaning is always rescheduled, then the
                // full resource is downloaded into the permanent folder.
                DBProvider.instance.database.phoneToThemeDao.setThemeForPhoneNumbers(theme, phoneNumbers)
                CallerIdThemesFilesCleaningWorker.reschedule(context)
                val workManager = WorkerManagerUtils.getWorkManager(context)
                val uuid = ThemeResourceFetchWorker.schedule(workManager, theme.full.url, filePath, theme.full.id)
                fetchingLiveData = workManager.getWorkInfoByIdLiveData(uuid)
            } else if (theme is DefaultTheme) {
                CallerIdThemesFilesCleaningWorker.reschedule(context)
                DBProvider.instance.database.phoneToThemeDao.setThemeForPhoneNumbers(theme, phoneNumbers)
            }
        }

        return fetchingLiveData
    }

    /**
     * isError reflects only connectivity at the time of the call, not whether any download failed.
     */
    data class UpdatedThemeResource(val resources: ArrayList<ThemeResource>, val isError: Boolean)
    data class Themes(val themes: ArrayList<Theme>, val selectedThemeId: String?)
}
