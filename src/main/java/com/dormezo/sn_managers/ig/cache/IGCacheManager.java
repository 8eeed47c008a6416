/*
 * Instagram cache built on SNAbstractCacheManager and stored under the file name Instagram_cache,
 * with one key for the current user and one for the friends list. Reads cast the stored value back
 * to its type, and each key has its own timestamp.
 */
package com.dormezo.sn_managers.ig.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.ig.api.IIGCachableMethods;
import com.dormezo.sn_managers.ig.entities.IGCurrentUser;
import com.dormezo.sn_managers.ig.entities.IGFriendUser;

import java.util.ArrayList;
import java.util.List;

public class IGCacheManager extends SNAbstractCacheManager implements IIGCachableMethods {
    public static final String GET_CURRENT_USER_KEY = "GET_CURRENT_USER_KEY";
    public static final String GET_FRIENDS_KEY = "GET_FRIENDS_KEY";

    @NonNull
    @Override
    protected String getFileName() {
        return "Instagram_cache";
    }

    @Override
    @Nullable
    public Long getCurrentUserCacheTime() {
        return getTimestampForKey(GET_CURRENT_USER_KEY);
    }

    @Override
    public IGCurrentUser getCurrentUser() {
        // Casts whatever is stored under the key, so only IGCurrentUser values should be put
        // there.
        return (IGCurrentUser) getValueFromCache(GET_CURRENT_USER_KEY);
    }

    @Override
    @Nullable
    public Long getFriendsCacheTime() {
        return getTimestampForKey(GET_FRIENDS_KEY);
    }

    @Nullable
    @Override
    public ArrayList<IGFriendUser> getFriends() {
        List<IGFriendUser> friendUsers = (List<IGFriendUser>) getValueFromCache(GET_FRIENDS_KEY);
        // Returns a new ArrayList copy, so callers may modify it without changing the cached list;
        // returns null when nothing is stored.
        return friendUsers != null ? new ArrayList<>(friendUsers) : null;
    }
}
