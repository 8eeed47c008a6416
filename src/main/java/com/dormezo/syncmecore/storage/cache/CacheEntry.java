package com.dormezo.syncmecore.storage.cache;

/**
 * One cached file: the key (url) it was stored under, its path, and up to three extras.
 */
public interface CacheEntry {
    String getUrl();

    String getPath();

    String getExtra1();

    String getExtra2();

    String getExtra3();
}
