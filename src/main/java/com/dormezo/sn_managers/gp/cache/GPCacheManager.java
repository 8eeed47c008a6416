package com.dormezo.sn_managers.gp.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.gp.api.IGPCachableMethods;
import com.dormezo.sn_managers.gp.entities.GPCurrentUser;
import com.dormezo.sn_managers.gp.entities.GPFriendUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Google cache: the current user, the People API friends and the best friends. Other-contacts
 * data is stored here under its own keys by the managers.
 */
public class GPCacheManager extends SNAbstractCacheManager implements IGPCachableMethods {
    private static final String GET_CURRENT_USER_KEY = "GET_CURRENT_USER_KEY";
    private static final String GET_FRIENDS_KEY = "GET_FRIENDS_KEY";

    @NonNull
    @Override
    protected String getFileName() {
        return "GooglePlus_cache";
    }

    @Nullable
    @Override
    public GPCurrentUser getCurrentUser() {
        return (GPCurrentUser) getValueFromCache(GET_CURRENT_USER_KEY);
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getTimestampForKey(GET_CURRENT_USER_KEY);
    }

    /** A copy of the cached list, or null when nothing is cached. */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public ArrayList<GPFriendUser> getFriends() {
        List<GPFriendUser> friends = (List<GPFriendUser>) getValueFromCache(GET_FRIENDS_KEY);
        return friends == null ? null : new ArrayList<>(friends);
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getTimestampForKey(GET_FRIENDS_KEY);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public List<GPFriendUser> getBestFriends() {
        return (List<GPFriendUser>) getValueFromCache(GET_BEST_FRIENDS_KEY);
    }
}
