/*
 * Reads the cached current user and friends list from the base cache under two fixed keys, and
 * reports when each was stored. It only reads; the values must be written elsewhere under the same
 * key strings. getFileName tells the base class which storage file to use.
 */
package com.dormezo.sn_managers.tw.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.tw.api.ITWCachableMethods;
import com.dormezo.sn_managers.tw.entities.TWCurrentUser;
import com.dormezo.sn_managers.tw.entities.TWFriendUser;

import java.util.ArrayList;
import java.util.List;

public class TWCacheManager extends SNAbstractCacheManager implements ITWCachableMethods {
    /**
     * Each cached value and its timestamp are looked up under the same key, so a value and its
     * time stay paired.
     */
    private static final String GET_CURRENT_USER_KEY = "GET_CURRENT_USER_KEY";
    private static final String GET_FRIENDS_KEY = "GET_FRIENDS_KEY";

    public TWCacheManager(@NonNull SocialNetworkType socialNetworkType) {
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getTimestampForKey(GET_CURRENT_USER_KEY);
    }

    @NonNull
    @Override
    protected String getFileName() {
        return "Twitter_cache";
    }

    @Override
    public ArrayList<TWFriendUser> getFriends() {
        // The cast is unchecked, so an entry of another type under this key would fail only when
        // its elements are used.
        List<TWFriendUser> friends = (List<TWFriendUser>) getValueFromCache(GET_FRIENDS_KEY);
        // Copying into a new ArrayList gives the ArrayList return type whatever List type was
        // cached, and changes made by callers don't alter the cached list object. The elements
        // themselves are shared; null means nothing is cached.
        return friends == null ? null : new ArrayList<TWFriendUser>(friends);
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getTimestampForKey(GET_FRIENDS_KEY);
    }

    @Override
    public TWCurrentUser getCurrentUser() {
        return (TWCurrentUser) getValueFromCache(GET_CURRENT_USER_KEY);
    }


}
