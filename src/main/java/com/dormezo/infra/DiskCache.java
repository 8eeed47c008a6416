/*
 * Caches Serializable values on disk, one file per key, under a directory in the app's internal or
 * external files area. A catalog file in that directory maps each key to its file path and write
 * time. The catalog is loaded lazily on first use and rewritten after each change. Reads load a
 * value from the path in the catalog. Writes save the value and the catalog, and evict the oldest
 * entry first once the size limit is reached. Failures are logged and become null or false results
 * instead of exceptions.
 */
package com.dormezo.infra;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.collections.CollectionUtils;
import app.util.FileStore;
import app.util.TempFiles;
import logging.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class DiskCache<T extends Serializable> {
    public final File directory;
    private final File catalogFile;
    private final FileStore serializer = new FileStore();
    /**
     * Zero or less means no limit, since put only evicts when this is above zero.
     */
    private final int maxEntries;

    /**
     * Null until first access; read it through getIndex so the catalog is loaded before use.
     */
    private LinkedHashMap<String, CacheEntry> index;

    /**
     * Serializable so it can be written inside the catalog map.
     */
    private static class CacheEntry implements Serializable {
        private final long timestamp;
        @NonNull
        private final String path;

        public CacheEntry(final long timestamp, @NonNull final String path) {
            this.timestamp = timestamp;
            this.path = path;
        }

        @NonNull
        public String getPath() {
            return path;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    @WorkerThread
    public DiskCache(final @NonNull Context ctx, final @NonNull String dirName) {
        this(ctx, dirName, 0);
    }

    @WorkerThread
    public DiskCache(final @NonNull Context ctx, final @NonNull String dirName, final boolean isOnExternalStorage) {
        this(ctx, dirName, 0, isOnExternalStorage);
    }

    @WorkerThread
    public DiskCache(final @NonNull Context ctx, final @NonNull String dirName, final int maxEntries) {
        this(ctx, dirName, maxEntries, false);
    }

    @WorkerThread
    public DiskCache(final @NonNull Context ctx, final @NonNull String dirName, final int maxEntries, boolean isOnExternalStorage) {
        File rootDir;
        if(isOnExternalStorage) {
            rootDir = ctx.getExternalFilesDir(null);
        }
        else {
            rootDir = ctx.getFilesDir();
        }

        directory = new File(rootDir, dirName);
        catalogFile = new File(directory, "catalog");
        this.maxEntries = maxEntries;
    }

    private LinkedHashMap<String, CacheEntry> getIndex() {
        if (index == null) {
            index = loadCatalog();
        }

        return index;
    }

    /**
     * On equal timestamps the strict comparison keeps the entry met first in iteration order.
     * Returns null for an empty index.
     */
    private Map.Entry<String, CacheEntry> findOldestEntry() {
        Map.Entry<String, CacheEntry> cachedEntry = null;
        for (Map.Entry<String, CacheEntry> entry : getIndex().entrySet()) {
            if (cachedEntry == null || cachedEntry.getValue().getTimestamp() > entry.getValue().getTimestamp()) {
                cachedEntry = entry;
            }
        }
        return cachedEntry;
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, CacheEntry> loadCatalog() {
        LinkedHashMap<String, CacheEntry> catalog;
        try {
            catalog = (LinkedHashMap<String, CacheEntry>) serializer.loadObjectFromFile(catalogFile);
        }
        catch (final Exception ex) {
            catalog = new LinkedHashMap<>();
        }
        return catalog;
    }

    private void saveCatalog() {
        try {
            serializer.saveObjectToFile(catalogFile, getIndex());
        } catch (final Exception ex) {
            Logger.logThrowable(ex);
        }
    }

    /**
     * The catalog file lives inside the directory, so it is deleted too, and the next load starts
     * empty.
     */
    public void clearAll() {
        getIndex().clear();
        saveCatalog();
        TempFiles.deleteDirectory(directory.getAbsolutePath());
    }

    /**
     * Only the catalog is emptied; the value files stay on disk but can no longer be reached
     * through the cache.
     */
    public void clearEntries() {
        getIndex().clear();
        saveCatalog();
    }

    @WorkerThread
    public boolean remove(final String key) {
        final CacheEntry removed = getIndex().remove(key);
        // A key that is not in the index counts as removed and returns true without touching disk.
        if (removed == null) return true;
        final String path = removed.getPath();
        boolean removedFile = false;
        try {
            // The entry is already gone from the in-memory index, so if deletion throws, it stays
            // out and false is returned.
            removedFile = serializer.deleteFile(path);
            saveCatalog();
        } catch (final Exception e) {
            Logger.logThrowable(e);
        }
        return removedFile;
    }

    @Nonnull
    public HashMap<String, T> getAll() {
        HashMap<String, T> result = new HashMap<String, T>();
        // Each value is loaded from disk through get, so a key whose file fails to load maps to
        // null.
        for (Map.Entry<String,CacheEntry> entry : getIndex().entrySet()) {
            String key = entry.getKey();
            result.put(key, get(key));
        }

        return result;
    }

    public int size() {
        return getIndex().size();
    }

    @SuppressWarnings("unchecked")
    @WorkerThread
    public T get(final String key) {
        // Returns null both for an unknown key and for a file that fails to load.
        if (!getIndex().containsKey(key)) return null;

        T result = null;
        final String resultPath = getIndex().get(key).getPath();
        try {
            result = (T) serializer.loadObject(resultPath);
        } catch (final Exception e) {
            Logger.logThrowable(e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public T getNewest() {
        final LinkedHashMap<String, CacheEntry> index = getIndex();
        if(CollectionUtils.isEmptyMap(index)) {
            return null;
        }

        Map.Entry<String,CacheEntry> newestEntryOnIndex = null;
        for(Map.Entry<String, CacheEntry> entry : index.entrySet()) {
            // Strict less-than keeps the first of equal timestamps. For times 100, 300 and 300,
            // the first entry with 300 wins.
            if(newestEntryOnIndex == null || newestEntryOnIndex.getValue().getTimestamp() < entry.getValue().getTimestamp()) {
                newestEntryOnIndex = entry;
            }
        }

        T result = null;

        try {
            final String resultPath = newestEntryOnIndex.getValue().getPath();
            result = (T) serializer.loadObject(resultPath);
        } catch (final Exception e) {
            Logger.logThrowable(e);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public T getOldest() {
        // With an empty index this entry is null, so the path lookup throws inside the try, and
        // null is returned after logging.
        final Map.Entry<String,CacheEntry> entryWithOldestTimestamp = findOldestEntry();

        T oldestEntry = null;

        try {
            oldestEntry = (T) serializer.loadObject(entryWithOldestTimestamp.getValue().getPath());
        } catch (final Exception e) {
            Logger.logThrowable(e);
        }
        return oldestEntry;
    }

    @WorkerThread
    public void put(final String key, final T entry) {
        // Creates the directory on first write. The file name is the key itself.
        directory.mkdirs();
        final String path = new File(directory, key).getAbsolutePath();

        // When a limit is set and the key is new, the oldest entry by timestamp is evicted first. For example, with
        // maxEntries 3 and 3 entries, a put still leaves 3.
        if(maxEntries > 0 && getIndex().size() >= maxEntries && !getIndex().containsKey(key)) {
            final Map.Entry<String,CacheEntry> cachedEntry = findOldestEntry();
            remove(cachedEntry.getKey());
        }

        // Putting an existing key again refreshes its timestamp, so it becomes the newest entry
        // and the last one evicted.
        getIndex().put(key, new CacheEntry(System.currentTimeMillis(), path));

        try {
            // The value is written before the catalog, so the catalog on disk only gains the key
            // once saving the file has not thrown.
            serializer.saveObject(path, entry);
            saveCatalog();
        } catch (final Exception e) {
            Logger.logThrowable(e);
        }
    }
}
