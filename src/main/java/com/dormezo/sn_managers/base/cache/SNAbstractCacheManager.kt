/*
 * Keeps two in-memory key-value caches, light and heavy, and persists each one to its own file in
 * app storage with Java serialization. Reads and writes of the maps happen on the main thread.
 * Each write schedules a debounced save on the main handler, which copies the map there and hands
 * the copy to one background HandlerThread for the file write. Loads fill a fresh map from the
 * file and install it on the main thread, once per instance. init must run before any save or
 * load, because appContext is lateinit.
 */
package com.dormezo.sn_managers.base.cache

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import app.util.DeviceUtils
import app.util.NetworkUtils.closeQuietly
import app.util.runOnMainThread
import app.util.runOnMainThreadBlocking
import com.dormezo.syncmecore.concurrency.SyncExecutors
import com.dormezo.utils.analytics.AnalyticsService
import time.ClockProvider
import logging.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference

abstract class SNAbstractCacheManager : ISMSNCacheProvider {

    companion object {

        /**
         * File names are getFileName() plus a postfix plus ".data"; for example, "user" becomes
         * "user_heavy.data" and "user_light.data".
         */
        private const val HEAVY_CACHE_FILE_POSTFIX = "_heavy"
        private const val LIGHT_CACHE_FILE_POSTFIX = "_light"

        private const val CACHE_FILE_EXTENSION = ".data"

        /**
         * Debounce delay in milliseconds: each put cancels the pending save and reschedules it
         * 3000 ms later, so a burst of puts leads to one write.
         */
        private const val AUTO_SAVE_INTERVAL = 3000L
    }

    /**
     * Each entry keeps its value together with the timestamp taken when it was put; the fixed
     * serialVersionUID lets files that were already written deserialize while the class shape
     * stays the same.
     */
    private class CacheWrapper(val data: Serializable?, val insertionTime: Long) : Serializable {
        companion object {
            private const val serialVersionUID: Long = 1
        }
    }

    private lateinit var appContext: Context
    private var isHeavyCacheLoaded = false

    @Volatile
    private var isLightCacheLoaded = false

    /**
     * These references are read and mutated on the main thread; the loaders replace them with a
     * new map, so code must not keep hold of an old reference.
     */
    private var heavyCacheHashMap = HashMap<String, CacheWrapper>()
    private var lightCacheMap = HashMap<String, CacheWrapper>()

    private val uiHandlerForCache = Handler(Looper.getMainLooper())
    /**
     * All file loads and writes run on this single thread, so they execute in the order they were
     * posted.
     */
    private val cacheHandler = Handler(HandlerThread("heavyCacheHandlerThread").apply {
        start()
    }.looper)

    private val saveToHeavyFileRunnable: Runnable = Runnable {

        // The copy is taken on the main thread, where the map is mutated, so the background write
        // serializes a stable snapshot; if the write fails, a save is rescheduled 1000 ms later.
        val mapCopy = HashMap(heavyCacheHashMap)

        cacheHandler.post {
            loadHeavyCacheIfNeeded()
            if (!saveDataToFile(mapCopy, getHeavyCacheFileName())) {
                SyncExecutors.mainHandler.post { saveHeavyCache(1000) }
            }
        }
    }

    private val saveToLightFileRunnable: Runnable = Runnable {

        val mapCopy = HashMap(lightCacheMap)

        cacheHandler.post {
            loadLightCacheIfNeeded()
            if (!saveDataToFile(mapCopy, getLightCacheFileName())) {
                SyncExecutors.mainHandler.post { saveLightCache(1000) }
            }
        }
    }

    protected abstract fun getFileName(): String

    /**
     * The light cache loads on the calling thread, so it is ready when init returns; the heavy
     * cache loads later on cacheHandler.
     */
    fun init(context: Context) {

        this.appContext = context

        loadLightCacheIfNeeded()
        cacheHandler.post {
            loadHeavyCacheIfNeeded()
        }
    }

    @Synchronized
    override fun putToHeavyCache(key: String, value: Serializable) {
        // The map change itself happens on the main thread; @Synchronized only guards the call
        // that hands it off.
        runOnMainThread {

            heavyCacheHashMap[key] = CacheWrapper(value, ClockProvider.instance.getTimestamp(DeviceUtils.getCurrentTime()))

            saveHeavyCache(AUTO_SAVE_INTERVAL)
        }
    }

    @AnyThread
    @Synchronized
    override fun putToLightCache(key: String, value: Serializable?) {
        runOnMainThread {
            lightCacheMap[key] = CacheWrapper(value, ClockProvider.instance.getTimestamp(DeviceUtils.getCurrentTime()))

            saveLightCache(AUTO_SAVE_INTERVAL)
        }
    }

    @WorkerThread
    @Synchronized
    fun clearData() {
        runOnMainThread {
            heavyCacheHashMap.clear()
            lightCacheMap.clear()

            // On the main thread the runnables run right away, so they snapshot the now-empty maps
            // and post their writes with no debounce delay.
            saveToHeavyFileRunnable.run()
            saveToLightFileRunnable.run()
        }
    }

    /**
     * Returns null both when the key is missing and when the light cache stored null for that key.
     */
    override fun getValueFromCache(key: String): Serializable? {
        val wrapper = getWrapper(key)
        if (wrapper != null) {
            return wrapper.data
        }
        Logger.log("Cache Manager ${this::class.java.simpleName} couldn't find value for key $key")
        return null
    }

    override fun getTimestampForKey(key: String): Long? {
        val wrapper = getWrapper(key)
        if (wrapper != null) {
            return wrapper.insertionTime
        }
        Logger.log("Cache Manager ${this::class.java.simpleName} couldn't find insertion time for key $key")
        return null
    }

    /**
     * Moves an existing file from cacheDir to filesDir once: if "x.data" exists only in cacheDir,
     * it is copied and then deleted. If the copy throws, the old cacheDir file is still used.
     */
    private fun createFile(fileName: String): File {
        val tmpCacheFileName = appContext.cacheDir.run { File(this, fileName + CACHE_FILE_EXTENSION) }
        val newFileName = appContext.filesDir.run { File(this, fileName + CACHE_FILE_EXTENSION) }
        if (tmpCacheFileName.exists() && !newFileName.exists()) {
            try {
                tmpCacheFileName.copyTo(newFileName, overwrite = true)
                tmpCacheFileName.delete()
            } catch (e: Exception) {
                Logger.logThrowable(e)
                // fall back to the old cache location when migrating fails
                return tmpCacheFileName
            }
        }
        return newFileName
    }

    @Synchronized
    private fun saveDataToFile(mapToSave: Map<String, CacheWrapper>, fileName: String): Boolean {
        Logger.log("saving data to file $fileName")

        val fileCopy = createFile(fileName)

        var objectOutput: ObjectOutputStream? = null
        var out: FileOutputStream? = null

        try {
            out = FileOutputStream(fileCopy)
            objectOutput = ObjectOutputStream(out)
            objectOutput.writeObject(mapToSave)

            Logger.log("data saved to file $fileName")
            Logger.log("Cache manager ${this::class.java.simpleName} has saved cache map with values = $mapToSave to file $fileName")

            return true
        } catch (e: IOException) {
            AnalyticsService.trackException("saveDataToFile to cache", e)
            Logger.logThrowable(e)
            return false
        } finally {
            closeQuietly(objectOutput)
            closeQuietly(out)
        }
    }

    @WorkerThread
    @Synchronized
    private fun loadDataFromFile(mapToFill: MutableMap<String, CacheWrapper>, fileName: String): Boolean {
        var fileCopy: File? = null

        Logger.log("loading data from file $fileName")

        var objectInput: ObjectInputStream? = null
        var fileInputStream: FileInputStream? = null
        try {
            fileCopy = createFile(fileName)
            if (!fileCopy.exists()) {
                return false
            }

            fileInputStream = FileInputStream(fileCopy)
            objectInput = ObjectInputStream(fileInputStream)
            // A null map makes map!! throw and a wrong type fails the cast; either error is
            // caught, the file is deleted, and the target map stays untouched because clear() has
            // not run yet.
            val map = objectInput.readObject() as Map<String, CacheWrapper>?
            mapToFill.clear()
            mapToFill.putAll(map!!)

            Logger.log("Cache manager ${this::class.java.simpleName} has loaded cache map with values = $mapToFill from file $fileName")
            return true
        } catch (e: Exception) {
            fileCopy?.delete()
            Logger.logThrowable(e)
            return false
        } finally {
            closeQuietly(objectInput)
            closeQuietly(fileInputStream)
        }
    }

    @WorkerThread
    @Synchronized
    private fun loadHeavyCacheIfNeeded() {
        if (isHeavyCacheLoaded) {
            return
        }

        // Loading into a separate map keeps the file's contents out of the live map until they are
        // merged on the main thread.
        val heavyMap = HashMap<String, CacheWrapper>()

        loadDataFromFile(heavyMap, getHeavyCacheFileName())

        if (heavyMap.isNotEmpty()) {
            runOnMainThread {
                // File entries go in first and in-memory entries are put over them, so values
                // added before the load finished win; for example, file {a=1,b=2} plus memory
                // {b=3} gives {a=1,b=3}.
                heavyMap.putAll(heavyCacheHashMap)
                heavyCacheHashMap = heavyMap
            }
        }

        // The flag is set even when the file is absent or unreadable, so the load is not tried
        // again.
        isHeavyCacheLoaded = true
    }

    @WorkerThread
    @Synchronized
    private fun loadLightCacheIfNeeded() {
        if (isLightCacheLoaded) {
            return
        }

        val lightMap = HashMap<String, CacheWrapper>()

        loadDataFromFile(lightMap, getLightCacheFileName())

        if (lightMap.isNotEmpty()) {
            runOnMainThread {
                // Unlike the heavy cache, the loaded map replaces the live one outright, so light
                // entries put before this point are not kept.
                lightCacheMap = lightMap
            }
        }

        isLightCacheLoaded = true
    }

    private fun getHeavyCacheFileName(): String {
        return getFileName() + HEAVY_CACHE_FILE_POSTFIX
    }

    private fun getLightCacheFileName(): String {
        return getFileName() + LIGHT_CACHE_FILE_POSTFIX
    }

    private fun getWrapper(key: String): CacheWrapper? {
        val value =
                if (DeviceUtils.isMainThread()) {
                    lightCacheMap[key] ?: heavyCacheHashMap[key]
                } else {
                    val valueAtomicReference = AtomicReference<CacheWrapper>()
                    // Off the main thread, the caller blocks until the main thread has read both
                    // maps.
                    runOnMainThreadBlocking { valueAtomicReference.set(lightCacheMap[key] ?: heavyCacheHashMap[key]) }
                    valueAtomicReference.get()
                }

        if (value == null) {
            Logger.log("Cache Manager ${this::class.java.simpleName} couldn't find value for key $key")
        }

        return value
    }

    /**
     * Save heavy cache to the file , with a delay
     *
     * @param delay the delay in milliseconds
     */
    @UiThread
    private fun saveHeavyCache(delay: Long) {
        // Removing the pending runnable before posting it again is what makes repeated calls push
        // the save back instead of queueing several saves.
        uiHandlerForCache.removeCallbacks(saveToHeavyFileRunnable)
        if (delay <= 0)
            uiHandlerForCache.post(saveToHeavyFileRunnable)
        else
            uiHandlerForCache.postDelayed(saveToHeavyFileRunnable, delay)
    }

    /**
     * Save light cache to the file , with a delay
     *
     * @param delay the delay in milliseconds
     */
    @UiThread
    private fun saveLightCache(delay: Long) {
        uiHandlerForCache.removeCallbacks(saveToLightFileRunnable)
        if (delay <= 0)
            uiHandlerForCache.post(saveToLightFileRunnable)
        else
            uiHandlerForCache.postDelayed(saveToLightFileRunnable, delay)
    }

    @WorkerThread
    override fun forceSaveLightCache() {
        // Blocks the caller until the snapshot is taken and the write is posted; the file write
        // itself still runs later on cacheHandler.
        runOnMainThreadBlocking {
            uiHandlerForCache.removeCallbacks(saveToLightFileRunnable)
            saveToLightFileRunnable.run()
        }
    }
}
