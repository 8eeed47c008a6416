/*
 * Serves LinkedIn current-user and friend data through a smart cloud helper, layered over cached
 * data and the base manager's fetching. Each getter starts from the cache. With nothing usable
 * cached it defers to the superclass. Otherwise it asks the cloud for fresh records and keeps them
 * only when they are newer than the cache time, writing them back to the heavy or light cache. Any
 * exception falls back to whatever the cache holds.
 */
package com.dormezo.sn_managers.ln;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.SMSNManager;
import com.dormezo.sn_managers.ln.assemblers.LNSmartCloudUserDataAssembler;
import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sn_managers.ln.entities.LNFriendUser;
import com.dormezo.sn_managers.ln.entities.LNUser;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.syncmecore.utils.StringUtils;

import app.sync.manager.SocialNetworkManagers;
import lib.syncme.smartcloud.entities.SmartCloudUser;
import lib.syncme.sync.utils.converters.TimestampConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LNSCManager extends LNManager {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final LNSCManager INSTANCE = new LNSCManager();

    private LNSCManager() {
    }

    /**
     * Returns the current state of the access token.
     *
     * @return the access token state
     */
    @Override
    public SMSNManager.TokenState getAccessTokenState() {
        //for smart cloud, the token is always treated as valid
        return SMSNManager.TokenState.VALID;
    }

    @Override
    public synchronized ArrayList<LNFriendUser> getFriends() {
        try {
            // Without cached friends there are no uids to query, so the base manager loads them.
            if (getCache().getFriends() == null) {
                ArrayList<LNFriendUser> friends = super.getFriends();
                return friends;
            }

            List<LNFriendUser> cacheFriends = getCache().getFriends();
            List<String> uids = new ArrayList<>();
            for (LNFriendUser friend : cacheFriends) {
                // Friends without a uid are left out of the cloud query.
                if (friend.getuId() != null)
                    uids.add(friend.getuId());
            }
            ArrayList<? extends SmartCloudUser> smartCloudFriends = mSMSNSmartCloudHelper.getFriendsByNetworkType(uids, SocialNetworkType.LINKEDIN.getSocialNetworkTypeStr());

            ArrayList<LNFriendUser> lnFriends = new ArrayList<>();

            for (SmartCloudUser smartCloudUser : smartCloudFriends) {
                LNSmartCloudUserDataAssembler userDataAssembler = new LNSmartCloudUserDataAssembler(smartCloudUser, true);
                LNUser user = userDataAssembler.assemble();
                lnFriends.add(new LNFriendUser(user));
            }

            long friendsCacheTime = getCache().getFriendsCacheTime();
            boolean isTimeValidFriends = false;

            TimestampConverter<LNFriendUser> timestampFriends = new TimestampConverter<>(friendsCacheTime);
            List<SocialNetwork> socialNetworks = timestampFriends.convertFirst(lnFriends);
            // Picks the assembled friend with the latest device insert timestamp; an empty cloud
            // result makes Collections.max throw, which ends in the catch and returns the cached
            // list.
            SocialNetwork lastUpdated = Collections.max(socialNetworks, (a, b) -> Long.compare(a.getDeviceInsertTimestamp(), b.getDeviceInsertTimestamp()));
            // Fresh data wins only when strictly newer: with a cache time of 500, a newest
            // timestamp of 501 stores the cloud list, while 500 keeps the cache.
            if (lastUpdated != null && lastUpdated.getDeviceInsertTimestamp() > friendsCacheTime)
                isTimeValidFriends = true;

            if (isTimeValidFriends) {
                getCacheManager().putToHeavyCache("GET_FRIENDS_KEY", lnFriends);

            } else {
                // Returns a copy of the cached friends rather than the cached list itself.
                lnFriends = new ArrayList<>(cacheFriends);
            }


            return lnFriends;
        } catch (Exception e) {
            return getCache().getFriends();
        }
    }

    @Override
    public synchronized void prefetchCachableData(SocialNetworkManagers.DataType... cachableDataTypes) {
        // Does nothing while the manager is inactive; the getters' results are discarded, and the
        // current user is fetched before the friends.
        if (!isActive())
            return;

        List<SocialNetworkManagers.DataType> cachableDataTypeList = Arrays.asList(cachableDataTypes);
        if (cachableDataTypeList.contains(SocialNetworkManagers.DataType.ME)) {
            getCurrentUser();
        }
        if (cachableDataTypeList.contains(SocialNetworkManagers.DataType.FRIENDS)) {
            getFriends();
        }
    }


    @Override
    public LNCurrentUser getCurrentUser() {
        try {
            LNCurrentUser lnCurrentUser;
            // The cloud lookup needs the cached user's uid; without a cached user or with an empty
            // uid the base manager fetches instead.
            if (getCache().getCurrentUser() != null && !StringUtils.isEmpty(getCache().getCurrentUser().getuId())) {
                LNUser currentUser = getCache().getCurrentUser();
                SmartCloudUser cloudCurrentUser = mSMSNSmartCloudHelper.getCurrentUserByNetworkType(currentUser.getuId(), SocialNetworkType.LINKEDIN.getSocialNetworkTypeStr());
                // Keeps the cached user only when the cloud copy is strictly older; with equal
                // times, say 500 and 500, the cloud copy is assembled and cached.
                if (cloudCurrentUser.getTimestamp() < getCache().getCurrentUserCacheTime()) {
                    lnCurrentUser = new LNCurrentUser(currentUser);
                } else {
                    LNSmartCloudUserDataAssembler userDataAssembler = new LNSmartCloudUserDataAssembler(cloudCurrentUser, true);
                    currentUser = userDataAssembler.assemble();
                    lnCurrentUser = new LNCurrentUser(currentUser);

                    getCacheManager().putToLightCache("GET_CURRENT_USER_KEY", lnCurrentUser);
                }
                return lnCurrentUser;
            } else {
                return super.getCurrentUser();
            }
        } catch (Exception e) {
            // Any failure, such as a null cloud user, returns the cached user, which may itself be
            // null.
            return getCache().getCurrentUser();
        }
    }
}
