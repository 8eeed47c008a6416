/*
 * Reads Facebook users and friend lists back from the base cache manager by string key, casting
 * each stored object to its expected type. Lists come back either as a fresh ArrayList copy
 * (friends, web view friends) or as a read-only view (taggable, real and best friends), while
 * ignored ids fall back to an empty set. Current user and friends also expose their cache
 * timestamps, looked up under the same keys as their values.
 */
package com.dormezo.sn_managers.fb.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.fb.api.IFBCachableMethods;
import com.dormezo.sn_managers.fb.entities.FBCurrentUser;
import com.dormezo.sn_managers.fb.entities.FBFriendUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Cache manager for FB
 *
 */

public class FBCacheManager extends SNAbstractCacheManager implements IFBCachableMethods {

    @Override
    protected @NonNull String getFileName(){
        // Constant name handed to the base class, so every instance reports the same name.
        return "smfb_cache";
    }

    public static final String TAGGABLE_FRIENDS_KEY = "TAGGABLE_FRIENDS_KEY";
    public static final String WEBVIEW_FRIENDS_KEY = "WEBVIEW_FRIENDS_KEY";
    public static final String IGNORE_FRIEND_IDS_KEY="IGNORE_FRIEND_IDS_KEY";

    public FBCacheManager(SocialNetworkType socialNetworkType) {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable FBCurrentUser getCurrentUser(){
        // The key literal must match the one in getCurrentUserCacheTime and the one the user is
        // stored under; a stored object of another type throws ClassCastException here.
        return (FBCurrentUser) getValueFromCache("GET_CURRENT_USER_KEY");
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable Long getCurrentUserCacheTime() {
        return getTimestampForKey("GET_CURRENT_USER_KEY");
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable ArrayList<FBFriendUser> getFriends() {
        List<FBFriendUser> friends = (List<FBFriendUser>) getValueFromCache("GET_FRIENDS_KEY");
        // Returns a copy, so callers may add or remove entries without changing the cached list.
        return friends != null ? new ArrayList<>(friends) : null;
    }

    /**
     * @return cached taggable friends, or null if not cached
     */
    public @Nullable List<FBFriendUser> getTaggableFriends() {
        List<FBFriendUser> taggableFriends = (List<FBFriendUser>) getValueFromCache(TAGGABLE_FRIENDS_KEY);

        // Read-only view: add or remove on the result throws UnsupportedOperationException.
        return taggableFriends != null ? Collections.unmodifiableList(taggableFriends) : null;
    }

    /**
     * @return cached web view friends, or null if not cached
     */
    public @Nullable ArrayList<FBFriendUser> getWebViewFriends() {
        List<FBFriendUser> webViewFriends = (List<FBFriendUser>) getValueFromCache(WEBVIEW_FRIENDS_KEY);
        return webViewFriends != null ? new ArrayList<>(webViewFriends) : null;
    }

    /**
     * @return cached real friends, or null if not cached
     */
    public @Nullable List<FBFriendUser> getRealFriends() {
        // Uses the old real friends key declared in IFBCachableMethods.
        List<FBFriendUser> realFriends = (List<FBFriendUser>) getValueFromCache(GET_OLD_REAL_FRIENDS_KEY);

        return realFriends != null ? Collections.unmodifiableList(realFriends) : null;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public List<FBFriendUser> getBestFriends() {
        List<FBFriendUser> bestFriends = (List<FBFriendUser>) getValueFromCache(GET_BEST_FRIENDS_KEY);

        return bestFriends != null ? Collections.unmodifiableList(bestFriends) : null;
    }

    /**
     * @return the cached ignored friend IDs, or an empty set if none are cached
     */
    public @NonNull HashSet<String> getIgnoredFriendIds() {
        HashSet<String> ignoredFriendIds = (HashSet<String>) getValueFromCache(IGNORE_FRIEND_IDS_KEY);
        // A miss returns a new empty set instead of null, so callers can test membership directly;
        // a hit is returned without any wrapping.
        return ignoredFriendIds != null ? ignoredFriendIds : new HashSet<>();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable Long getFriendsCacheTime() {
        // Same key as getFriends, so this timestamp belongs to that list.
        return getTimestampForKey("GET_FRIENDS_KEY");
    }

}
