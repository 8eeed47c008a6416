/*
 * Supplies Twitter data to the sync layer: friend lists from the shared Twitter manager, served
 * from its cache while fresh, and basic profiles for given user ids. Both paths turn manager
 * entities into SocialNetwork records through converters built with a timestamp, and getFriends
 * first waits for the manager's prefetch.
 */
package app.sync.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;
import app.util.DeviceUtils;
import app.prefs.AppConstants;
import app.collections.CollectionUtils;
import app.sync.manager.SocialNetworkManagers;
import time.ClockProvider;
import twitter.TwitterFriendsConverter;
import twitter.TwitterUserConverter;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.api.IManagerInfoProvider;
import com.dormezo.sn_managers.tw.NoAccessTWManager;
import com.dormezo.sn_managers.tw.entities.TWUser;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwitterInfoProvider implements IManagerInfoProvider {

    @Override
    @NonNull
    public SocialNetworkType getNetworkType() {
        return SocialNetworkType.TWITTER;
    }

    @NonNull
    @Override
    public List<SocialNetwork> getFriends() {
        SocialNetworkManagers.INSTANCE.awaitPrefetch(getNetworkType());

        NoAccessTWManager twManager = (NoAccessTWManager) SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.TWITTER);

        // Both this value and the clock reading are multiplied by 1000 below, so both count
        // seconds; a cache written 1800 s ago gives a 30-minute difference and is fetched again if
        // that exceeds AppConstants.FRIENDS_CACHE_MINUTES.
        Long friendsCacheTime = twManager.getCache().getFriendsCacheTime();
        // the cached friends are used only while they are younger than the configured number of minutes
        if (friendsCacheTime == null || DateUtils.diffInUnit(ClockProvider.INSTANCE.getTime(DeviceUtils.getApplicationContext()) * 1000L, friendsCacheTime * 1000L, DateUtils.TimeUnitCompat.MINUTES) > AppConstants.FRIENDS_CACHE_MINUTES) {
            // A live fetch gets the current time, while the cached branch below gets the cache's
            // own time, so the converter receives the moment the list was actually obtained.
            return new TwitterFriendsConverter(ClockProvider.INSTANCE.getTime(DeviceUtils.getApplicationContext())).convertFirst(twManager.getFriends());
        } else
            return new TwitterFriendsConverter(friendsCacheTime).convertFirst(twManager.getCache().getFriends());
    }

    @NonNull
    @Override
    public List<SocialNetwork> doBasicInfoForIDs(@NonNull HashMap<String, Integer> idsMap, @Nullable Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject> networkBasicObjectHashMap) {
        NoAccessTWManager twManager = (NoAccessTWManager) SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.TWITTER);

        // Only the keys of idsMap are sent to the manager as user ids.
        List<String> ids = new ArrayList<>(idsMap.keySet());
        List<TWUser> twusers = twManager.getBasicDataForTWUsers(ids);

        // When the manager returns no users the result is an empty, unmodifiable list instead of a
        // conversion.
        if (CollectionUtils.isEmptyCollection(twusers))
            return Collections.emptyList();

        List<SocialNetwork> socialNetworks = new ArrayList<>();
        // One converter, and so one timestamp, serves every user in this call, and the output
        // keeps the manager's order.
        TwitterUserConverter twitterUserConverter = new TwitterUserConverter(ClockProvider.INSTANCE.getTime(DeviceUtils.getApplicationContext()));
        for (TWUser twuser : twusers) {
            socialNetworks.add(twitterUserConverter.convertFirst(twuser));
        }

        return socialNetworks;
    }
}
