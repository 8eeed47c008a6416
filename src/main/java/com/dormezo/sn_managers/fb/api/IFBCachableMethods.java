/*
 * Adds Facebook user types to the shared cachable contract, plus cached best friends and the
 * string keys those lists are stored under.
 */
package com.dormezo.sn_managers.fb.api;

import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods;
import com.dormezo.sn_managers.fb.entities.FBCurrentUser;
import com.dormezo.sn_managers.fb.entities.FBFriendUser;

import java.util.List;

/**
 * Interface of cachable methods
 *
 */

public interface IFBCachableMethods extends ISMSNCachableMethods<FBCurrentUser, FBFriendUser> {

    String GET_BEST_FRIENDS_KEY = "GET_BEST_FRIENDS_KEY";
    /**
     * Contains spaces, unlike the best friends key; FBCacheManager reads real friends under this
     * exact string.
     */
    String GET_OLD_REAL_FRIENDS_KEY = "GET OLD REAL FRIENDS KEY";

    /**
     *
     * @return cached best FB friends
     */
    @Nullable
    List<FBFriendUser> getBestFriends();

}
