/*
 * Serves Google user and friend data from a cache. It refreshes that data from smart-cloud records
 * when they are newer than the cached copy, and falls back to the superclass fetch when nothing is
 * cached. The class is a singleton reached through INSTANCE. prefetchCachableData drives the same
 * getCurrentUser and getFriends paths to warm the cache. Each of those compares a cloud timestamp
 * with a cache time to choose between the cached copy and a freshly assembled one, and on any
 * exception returns whatever the cache holds.
 */
package com.dormezo.sn_managers.gp;

import android.text.TextUtils;

import com.dormezo.friends.sorting.recent.RecentFirstSorter;
import s3.BasicUserData;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import app.sync.manager.SocialNetworkManagers;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.gp.assemblers.GPSmartCloudUserDataAssembler;
import com.dormezo.sn_managers.gp.entities.GPCurrentUser;
import com.dormezo.sn_managers.gp.entities.GPFriendUser;
import com.dormezo.sn_managers.gp.entities.GPUser;
import com.dormezo.sync.sync_model.SocialNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GPSCManager extends GooglePeopleAPIManager {

    public static final GPSCManager INSTANCE = new GPSCManager();

    private GPSCManager() {
        super();
    }

    @Override
    public SMSNManager.TokenState getAccessTokenState() {
        // Always reports VALID, whatever the token state.
        return TokenState.VALID;
    }

    @Override
    public synchronized void prefetchCachableData(SocialNetworkManagers.DataType... prefetchDataTypes) {

        // Does nothing while inactive. The results of the calls below are discarded, so they run
        // only for their caching effects.
        if (isActive()) {

            List<SocialNetworkManagers.DataType> prefetchDataTypesList = Arrays.asList(prefetchDataTypes);

            if (prefetchDataTypesList.contains(SocialNetworkManagers.DataType.ME)) {
                getCurrentUser();
            }

            if (prefetchDataTypesList.contains(SocialNetworkManagers.DataType.FRIENDS)) {
                getFriends();
            }
        }
    }

    @Override
    public GPCurrentUser getCurrentUser() {
        GPCurrentUser GPCurrentUser;

        try {
            // With no cached user, or one with an empty uid, there is nothing to compare against,
            // so the superclass fetch is used.
            if (getCache().getCurrentUser() == null || TextUtils.isEmpty(getCache().getCurrentUser().getUid())) {
                GPCurrentUser = super.getCurrentUser();
            } else {
                GPCurrentUser currentUserFromCache = getCache().getCurrentUser();

                BasicUserData smartCloudUserRecord = mSMSNSmartCloudHelper.getCurrentUserByNetworkType(currentUserFromCache.getUid(), SocialNetworkType.GOOGLE_PLUS.getSocialNetworkTypeStr());
                // The cached user is kept only if the cloud record is strictly older than the
                // cache time. A record at 1000 and a cache at 2000 return a copy of the cached
                // user, while equal times rebuild the user from the record and replace the light
                // cache entry.
                if (smartCloudUserRecord.getInsertTimestamp() < getCache().getCurrentUserCacheTime()) {
                    GPCurrentUser = new GPCurrentUser(currentUserFromCache);
                } else {
                    GPUser GPUser = new GPSmartCloudUserDataAssembler(smartCloudUserRecord, true).assemble();
                    GPCurrentUser = new GPCurrentUser(GPUser);
                    getCacheManager().putToLightCache("GET_CURRENT_USER_KEY", GPCurrentUser);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null record from the helper, falls back to the cached user,
            // which can itself be null.
            GPCurrentUser = getCache().getCurrentUser();
        }

        return GPCurrentUser;
    }

    @Override
    public synchronized List<GPFriendUser> getFriends() {
        List<GPFriendUser> result;

        try {
            // Only a null cache goes to the superclass; an empty cached list still goes through
            // the cloud comparison.
            if (getCache().getFriends() == null) {
                result = super.getFriends();
            } else {
                List<GPFriendUser> cachedFriends = getCache().getFriends();

                List<String> uids = new ArrayList<>();
                for (GPFriendUser f : cachedFriends) {
                    // Friends without a uid are left out of the cloud lookup.
                    if (f.getUid() != null) {
                        uids.add(f.getUid());
                    }
                }

                ArrayList<BasicUserData> smartCloudUserRecords = mSMSNSmartCloudHelper.getFriendsByNetworkType(uids, SocialNetworkType.GOOGLE_PLUS.getSocialNetworkTypeStr());
                ArrayList<GPFriendUser> gpFriends = new ArrayList<>();
                for (BasicUserData userRecord : smartCloudUserRecords) {
                    GPUser currentFriend = new GPSmartCloudUserDataAssembler(userRecord, true).assemble();
                    GPFriendUser gpFriendUser = new GPFriendUser(currentFriend);
                    gpFriends.add(gpFriendUser);
                }

                long friendsCacheTime = getCache().getFriendsCacheTime();
                List<SocialNetwork> sortedFriends = new RecentFirstSorter(friendsCacheTime).sort(gpFriends);

                // Finds the friend with the newest device insert timestamp. An empty cloud result
                // makes Collections.max throw NoSuchElementException, which lands in the catch and
                // returns the cached list.
                SocialNetwork socialNetwork = Collections.max(sortedFriends, new Comparator<SocialNetwork>() {
                    @Override
                    public int compare(SocialNetwork o1, SocialNetwork o2) {
                        long d1 = o1.getDeviceInsertTimestamp();
                        long d2 = o2.getDeviceInsertTimestamp();

                        // Compares the longs instead of subtracting them, so the result cannot
                        // overflow.
                        return (d1 > d2) ? 1 : (d2 > d1) ? -1 : 0;
                    }
                });

                // With a cache time of 5000 and a newest device time of 6000, the assembled list
                // replaces the heavy cache. A newest time of 5000 or less keeps a copy of the
                // cached list.
                if (socialNetwork != null && socialNetwork.getDeviceInsertTimestamp() > friendsCacheTime) {
                    getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", gpFriends);
                    result = gpFriends;
                } else {
                    result = new ArrayList<>(cachedFriends);
                }

                result = Collections.unmodifiableList(result);
            }
        } catch (Exception e) {
            // Returns null only when nothing was cached; otherwise it returns a read-only view of
            // the cached list.
            result = getCache().getFriends() == null ? null : Collections.unmodifiableList(getCache().getFriends());
        }


        return result;
    }

    @Override
    public List<GPUser> getBasicDataForGPUsers(List<String> usersUids) {
        return super.getBasicDataForGPUsers(usersUids);
    }
}
