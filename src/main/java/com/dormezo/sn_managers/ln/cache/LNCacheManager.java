/*
 * Reads cached friend and current-user entries, and the times they were stored, from the base
 * cache class through two fixed string keys.
 */
package com.dormezo.sn_managers.ln.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.ln.api.ILNCachableMethods;
import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sn_managers.ln.entities.LNFriendUser;

import java.util.ArrayList;
import java.util.List;

public class LNCacheManager extends SNAbstractCacheManager implements ILNCachableMethods {
    public LNCacheManager(SocialNetworkType socialNetworkType) {

    }

    @NonNull
    @Override
    protected String getFileName() {
        return "smln_cache";
    }

    @Override
    public ArrayList<LNFriendUser> getFriends() {
        // The cast is unchecked; this method and getFriendsCacheTime share "GET_FRIENDS_KEY", so
        // that time belongs to this same list.
        List<LNFriendUser> friends = (List<LNFriendUser>) getValueFromCache("GET_FRIENDS_KEY");
        // A missing entry gives null, not an empty list; otherwise the caller gets a new
        // ArrayList, so adding or removing items leaves the cached list untouched.
        return friends != null ? new ArrayList<>(friends) : null;
    }

    @Nullable
    @Override
    public Long getFriendsCacheTime() {
        return getTimestampForKey("GET_FRIENDS_KEY");
    }

    @Nullable
    @Override
    public Long getCurrentUserCacheTime() {
        return getTimestampForKey("GET_CURRENT_USER_KEY");
    }

    @Override
    public LNCurrentUser getCurrentUser() {
        // Shares its key with getCurrentUserCacheTime; the cast throws if anything but an
        // LNCurrentUser was stored there.
        return (LNCurrentUser) getValueFromCache("GET_CURRENT_USER_KEY");
    }
}
