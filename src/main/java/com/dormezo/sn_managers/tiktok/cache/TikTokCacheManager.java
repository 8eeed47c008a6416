/*
 * Keeps the scraped TikTok current user and friends under two keys in the SNAbstractCacheManager
 * store named TikTok_cache. NoAccessTikTokManager writes under these public keys with
 * putToLightCache and putToHeavyCache and reads back through the getters here. Each time getter
 * returns the timestamp stored with its key, or null when nothing was stored.
 */
package com.dormezo.sn_managers.tiktok.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.tiktok.api.ITikTokCachableMethods;
import com.dormezo.sn_managers.tiktok.entities.TikTokCurrentUser;
import com.dormezo.sn_managers.tiktok.entities.TikTokFriendUser;

import java.util.ArrayList;
import java.util.List;

/**
 * TikTok cache: the scraped current user and the scraped friends, each with its insertion time.
 */
public class TikTokCacheManager extends SNAbstractCacheManager implements ITikTokCachableMethods {
    /**
     * Public so NoAccessTikTokManager writes under the same keys these getters read.
     */
    public static final String GET_CURRENT_USER_KEY = "GET_CURRENT_USER_KEY";
    public static final String GET_FRIENDS_KEY = "GET_FRIENDS_KEY";

    @NonNull
    @Override
    protected String getFileName() {
        return "TikTok_cache";
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getTimestampForKey(GET_CURRENT_USER_KEY);
    }

    @Nullable
    @Override
    public TikTokCurrentUser getCurrentUser() {
        // Unchecked cast of the stored object; returns null when nothing is cached.
        return (TikTokCurrentUser) getValueFromCache(GET_CURRENT_USER_KEY);
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getTimestampForKey(GET_FRIENDS_KEY);
    }

    /** A copy of the cached list, or null when nothing is cached. */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public ArrayList<TikTokFriendUser> getFriends() {
        List<TikTokFriendUser> friends = (List<TikTokFriendUser>) getValueFromCache(GET_FRIENDS_KEY);
        // Returns a new list, so callers such as the merge in addWebViewFriends can edit their own
        // list without touching the stored one.
        return friends == null ? null : new ArrayList<>(friends);
    }
}
