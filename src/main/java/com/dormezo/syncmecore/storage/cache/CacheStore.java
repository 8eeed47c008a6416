package com.dormezo.syncmecore.storage.cache;

import android.content.Context;

/**
 * Looks cached files up by key.
 */
public interface CacheStore {
    /** Null when nothing is cached under the key. */
    CacheEntry get(Context context, String key);
}
