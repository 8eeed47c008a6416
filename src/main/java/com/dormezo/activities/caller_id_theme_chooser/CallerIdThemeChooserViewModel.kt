/*
 * Backs a caller-ID theme chooser with three LiveData streams: the contact photo for the preview,
 * the theme list with the theme in use, and local file paths for previewing a remote theme. Theme
 * selection runs on the IO dispatcher, picks the theme through the companion's selectCurrentTheme
 * and then posts the list. A remote theme preview first uses files already in the resource
 * manager's memory cache, then subscribes forever to the manager's update LiveData. The single
 * observerCleanup runnable is the shared handle that unsubscribes when the theme changes or the
 * ViewModel is cleared.
 */
package com.dormezo.activities.caller_id_theme_chooser

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.dormezo.caller_id.full_screen_caller_id.DefaultTheme
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdResourcesManager.Themes
import com.dormezo.caller_id.full_screen_caller_id.FullScreenCallerIdUtils
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme
import com.dormezo.caller_id.full_screen_caller_id.Theme
import com.dormezo.caller_id.full_screen_caller_id.ThemeResource
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ResourceType
import com.dormezo.infra.BaseViewModel
import com.dormezo.syncmeapp.App
import com.dormezo.syncmeapp.R
import app.contacts.ContactCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

class CallerIdThemeChooserViewModel(application: Application) : BaseViewModel(application) {

    val themesLiveData = MutableLiveData<Themes>()
    /**
     * Pairs the contact key with its bitmap so loadContactPhoto can tell which key the current
     * photo belongs to; a null bitmap means the photo is still loading.
     */
    val photoLiveData = MutableLiveData<Pair<String?, Bitmap?>>()

    @SuppressLint("MissingPermission")
    @UiThread
    fun loadContactPhoto(contactKey: String?) {
        val value = photoLiveData.value
        // The same key as the current value, null against null included, returns at once, so
        // repeated calls don't reload.
        if (value != null && value.first == contactKey) {
            return
        }

        if (contactKey.isNullOrEmpty()) {
            // A null or empty key shows a bundled demo picture instead of looking up a contact.
            val bitmap = BitmapFactory.decodeResource(applicationContext.resources, R.drawable.incoming_call_pic_demo)
            photoLiveData.value = Pair(contactKey, bitmap)
            return
        }

        // Publishes the key with no bitmap first, so the key check above already sees this key
        // while the lookup runs.
        photoLiveData.value = Pair(contactKey, null)

        // The lookup runs on a plain background thread, hence postValue; a null photo posts
        // nothing and leaves the bitmap null.
        thread {
            ContactCache.getContactPhoto(contactKey, true)?.let {
                photoLiveData.postValue(Pair(contactKey, it))
            }
        }
    }

    /**
     * Written from the IO dispatcher in selectThemeForPhones, before themesLiveData is posted.
     */
    var currentTheme: Theme? = null
    var currentThemeIndex: Int = 0

    @SuppressLint("CheckResult")
    @UiThread
    fun selectThemeForPhones(phoneNumbers: Collection<String>?) {
        viewModelScope.launch {
            runInterruptible(Dispatchers.IO) {
                val themes = FullScreenCallerIdResourcesManager.getThemes()
                val selectedTheme = AtomicReference<Theme?>()
                val indexOfSelectedTheme = AtomicInteger(0)

                selectCurrentTheme(phoneNumbers, themes, selectedTheme, indexOfSelectedTheme)

                // Assigned before postValue, so code reacting to the new themes reads the matching
                // theme and index.
                currentTheme = selectedTheme.get()
                currentThemeIndex = indexOfSelectedTheme.get()

                themesLiveData.postValue(themes)
            }
        }
    }

    /**
     * Maps resource type to local file path for a remote theme preview; gotError marks that a
     * download reported an error, and it is built carrying the paths already shown.
     */
    class PreviewThemeFilePaths(val gotError: Boolean = false) {
        val resourceToFilePathMap = hashMapOf<ResourceType, String>()

        override fun toString(): String {
            return "PreviewThemeFilePaths(gotError=$gotError, resourceToFilePathMap=$resourceToFilePathMap)"
        }
    }

    val previewFilePathsLiveData = MutableLiveData<PreviewThemeFilePaths>()

    private var remoteTheme: RemoteTheme? = null
    /**
     * Unsubscribes the observer from the latest applyRemoteTheme call and then clears itself; null
     * when nothing is observed.
     */
    private var observerCleanup: Runnable? = null


    /**
     * Returns true when the theme is cleared, is already the current id, or has its required file
     * in the memory cache; otherwise it subscribes for downloads and returns whether the preview
     * image alone is cached.
     */
    @SuppressLint("CheckResult")
    @UiThread
    fun applyRemoteTheme(theme: RemoteTheme?): Boolean {
        // Runs on a null theme or a new id, so the observer from the previous call stops before
        // anything else happens. The same id keeps its pending observer.
        if (theme == null) {
            observerCleanup?.run()
            remoteTheme = null
            return true
        }

        // A repeat of the current id keeps the running observer and the published preview.
        if (remoteTheme != null && theme.id == remoteTheme!!.id) {
            return true
        }

        // Stops the previous theme's observer before remoteTheme changes, so it can't publish
        // paths for the wrong theme.
        observerCleanup?.run()

        val application = getApplication<App>()

        remoteTheme = theme

        val previewImage = theme.previewImage
        val themeResource = theme.full

        val videoOrAnimation: ThemeResource?

        if (theme.previewVideo != null) {
            // A dedicated preview video wins; otherwise the full resource is used only when it is
            // itself a video or animation, so an image theme has no moving part.
            videoOrAnimation = theme.previewVideo
        } else if (themeResource.type === ResourceType.VIDEO || themeResource.type === ResourceType.ANIMATION) {
            videoOrAnimation = themeResource
        } else {
            videoOrAnimation = null
        }

        val resourceType = themeResource.type

        val animationFilePathInCache: String?
        if (videoOrAnimation == null) {
            animationFilePathInCache = null
        } else {
            animationFilePathInCache = FullScreenCallerIdResourcesManager.getResourceFromMemCache(videoOrAnimation.url)
        }

        val imageFilePathInCache = FullScreenCallerIdResourcesManager.getResourceFromMemCache(previewImage.url)

        if (imageFilePathInCache != null || animationFilePathInCache != null) {

            val preview = PreviewThemeFilePaths()
            var hasRequiredFile = false

            // The moving file counts as required only when the full resource is a video or
            // animation; for an image theme a cached preview video is not stored here.
            if (animationFilePathInCache != null && (resourceType === ResourceType.VIDEO || resourceType === ResourceType.ANIMATION)) {
                preview.resourceToFilePathMap[resourceType] = animationFilePathInCache
                hasRequiredFile = true
            }

            if (imageFilePathInCache != null) {
                preview.resourceToFilePathMap[ResourceType.IMAGE] = imageFilePathInCache
                if (themeResource.type === ResourceType.IMAGE) {
                    hasRequiredFile = true
                }
            }

            // Whatever is cached is shown at once, even when the required file is missing and the
            // download continues below.
            previewFilePathsLiveData.value = preview

            if (hasRequiredFile) {
                return true
            }
        }

        val updatedResourcesLiveData: MutableLiveData<FullScreenCallerIdResourcesManager.UpdatedThemeResource>

        if (videoOrAnimation != null) {
            updatedResourcesLiveData = FullScreenCallerIdResourcesManager.getUpdatedResourcesAsLiveData(applicationContext, previewImage, videoOrAnimation)
        } else {
            updatedResourcesLiveData = FullScreenCallerIdResourcesManager.getUpdatedResourcesAsLiveData(applicationContext, previewImage)
        }

        val observer = Observer<FullScreenCallerIdResourcesManager.UpdatedThemeResource> { updatedResource ->
            if (updatedResource == null) {
                return@Observer
            }

            // Events for a theme that is no longer the current one are dropped.
            if (remoteTheme != null && theme.id != remoteTheme!!.id) {
                return@Observer
            }

            val updatedResources = updatedResource.resources
            if (updatedResources.isEmpty()) {
                // An empty result with an error keeps the paths already shown and sets gotError;
                // an empty result without an error changes nothing.
                if (updatedResource.isError && (remoteTheme == null || theme.id == remoteTheme!!.id)) {
                    val previews = previewFilePathsLiveData.value
                    val preview = PreviewThemeFilePaths(true)
                    if (previews != null) {
                        preview.resourceToFilePathMap.putAll(previews.resourceToFilePathMap)
                    }

                    previewFilePathsLiveData.setValue(preview)
                }

                return@Observer
            }

            val size = FullScreenCallerIdUtils.getScreenResolution(application, true)
            val screenAspectRatio = size.x.toFloat() / size.y.toFloat()

            val resourceToAspectRatioMap = HashMap<ResourceType, Float>()

            val preview = PreviewThemeFilePaths()

            // per resource type, keep the file whose aspect ratio is closest to the screen's
            for (res in updatedResources) {
                val resFile = res.deviceFilePath
                if (resFile == null) {
                    continue
                }

                val bestAspectRatio = resourceToAspectRatioMap[res.type]
                val resolutionHeight = res.height
                val resolutionWidth = res.width

                if (resolutionHeight != null && resolutionHeight > 0 && resolutionWidth != null && resolutionWidth > 0) {
                    val resAspectRatio = resolutionWidth.toFloat() / resolutionHeight.toFloat()
                    if (bestAspectRatio != null) {
                        val bestDiff = Math.abs(bestAspectRatio - screenAspectRatio)
                        val resDiff = Math.abs(resAspectRatio - screenAspectRatio)

                        // Ties keep the earlier file. Example: a 1080x2340 screen gives 0.4615; a
                        // 720x1280 file (0.5625, diff 0.101) is replaced by a later 1080x2400 file
                        // (0.45, diff 0.0115).
                        if (bestDiff <= resDiff) {
                            continue
                        }
                    }

                    resourceToAspectRatioMap[res.type] = resAspectRatio
                }

                // A file without a positive width and height skips the comparison, records no
                // ratio and overwrites the entry for its type.
                preview.resourceToFilePathMap[res.type] = resFile
            }

            previewFilePathsLiveData.setValue(preview)
        }

        // observeForever has no lifecycle owner, so the subscription lasts until observerCleanup
        // runs.
        updatedResourcesLiveData.observeForever(observer)

        observerCleanup = Runnable {
            updatedResourcesLiveData.removeObserver(observer)
            observerCleanup = null
        }

        // Paths for the missing file arrive through the observer; this result only reports whether
        // the preview image is cached now.
        return FullScreenCallerIdResourcesManager.getResourceFromMemCache(previewImage.url) != null
    }

    override fun onCleared() {
        super.onCleared()

        // Removes the forever observer so it doesn't outlive the ViewModel.
        observerCleanup?.run()
    }

    companion object {

        /**
         * Picks the theme in use for the given numbers and writes it and its list position into
         * the two refs. An active remote theme found in the list wins and ends the scan. If the
         * active theme is a DefaultTheme, the first DefaultTheme wins and ends the scan. Otherwise
         * a remote theme with the user-selected id is kept, falling back to the first entry.
         * Example: for [Default, R1, R2] with R2 selected and R1 active, the scan returns R1 at
         * index 1.
         */
        @WorkerThread
        fun selectCurrentTheme(
                phoneNumbers: Collection<String>?,
                themes: Themes,
                currentlyUsedThemeRef: AtomicReference<Theme?>,
                currentlyUsedThemeIndexRef: AtomicInteger
        ) {
            // get active theme
            val activeTheme = FullScreenCallerIdResourcesManager.getThemeForPhones(phoneNumbers)

            val isActiveThemeDefaultTheme = activeTheme is DefaultTheme
            val activeThemeId: String?
            if (activeTheme is RemoteTheme) {
                activeThemeId = activeTheme.id
            } else {
                activeThemeId = null
            }

            // get user selected theme
            val selectedThemeId = themes.selectedThemeId

            val localThemes = themes.themes
            var index = 0
            // Fallback when nothing matches: the first entry, or null for an empty list, with the
            // index left at the caller's value.
            currentlyUsedThemeRef.set(localThemes.getOrNull(0))

            for (currentTheme in localThemes) {

                if (currentTheme is RemoteTheme) {
                    if (activeThemeId == currentTheme.id) {
                        currentlyUsedThemeRef.set(currentTheme)
                        currentlyUsedThemeIndexRef.set(index)
                        return
                    }

                    // A selected-id match doesn't return, so an active theme later in the list
                    // still replaces it.
                    if (currentTheme.id == selectedThemeId) {
                        currentlyUsedThemeRef.set(currentTheme)
                        currentlyUsedThemeIndexRef.set(index)
                    }
                } else if (currentTheme is DefaultTheme && (currentlyUsedThemeRef.get() == null || isActiveThemeDefaultTheme)) {
                    // The default is taken when nothing is chosen yet or when it is the active
                    // theme; an active default overrides any earlier selected-id match.
                    currentlyUsedThemeRef.set(currentTheme)
                    currentlyUsedThemeIndexRef.set(index)

                    // if default theme is active then it will be selected by default, so stop processing themes
                    if (isActiveThemeDefaultTheme) {
                        return
                    }

                }

                // Counts every entry, matched or not, so the index equals the list position.
                index++
            }


        }
    }

}
