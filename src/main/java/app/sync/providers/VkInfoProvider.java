/*
 * Supplies VK data to the sync layer in the same shape as the Twitter provider: friends from the
 * VK manager, served from its cache while fresh, and basic profiles for given ids.
 */
package app.sync.providers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.DateUtils;
import app.util.DeviceUtils;
import app.prefs.AppConstants;
import app.sync.manager.SocialNetworkManagers;
import time.ClockProvider;
import vk.VkFriendsConverter;
import vk.VkUserConverter2;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.api.IManagerInfoProvider;
import com.dormezo.sn_managers.vk.VKManager;
import com.dormezo.sync.sync_model.SocialNetwork;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VkInfoProvider implements IManagerInfoProvider {

    @Override
    @NonNull
    public SocialNetworkType getNetworkType() {
        return SocialNetworkType.VK;
    }

    @NonNull
    @Override
    public List<SocialNetwork> getFriends() {

        // Waits for this network's prefetch to finish before the cache time below is read.
        SocialNetworkManagers.INSTANCE.awaitPrefetch(getNetworkType());

        VKManager vkManager = (VKManager) SocialNetworkManagers.INSTANCE.getManager(SocialNetworkType.VK);

        // Cache time and clock both count seconds, since each is scaled by 1000 into milliseconds
        // before the minute difference is taken.
        Long friendsCacheTime = vkManager.getCache().getFriendsCacheTime();
        // the cached friends are used only while they are younger than the configured number of minutes
        if (friendsCacheTime == null || DateUtils.diffInUnit(ClockProvider.INSTANCE.getTime(DeviceUtils.getApplicationContext()) * 1000L, friendsCacheTime * 1000L, DateUtils.TimeUnitCompat.MINUTES) > AppConstants.FRIENDS_CACHE_MINUTES) {
            // A stale or missing cache leads to a live fetch stamped with the current time; the
            // cached branch is stamped with the cache's own time.
            return new VkFriendsConverter(ClockProvider.INSTANCE.getTime(DeviceUtils.getApplicationContext())).convertFirst(vkManager.getFriends());
        } else
            return new VkFriendsConverter(friendsCacheTime).convertFirst(vkManager.getCache().getFriends());
    }

    @NonNull
    @Override
    public List<SocialNetwork> doBasicInfoForIDs(@NonNull HashMap<String, Integer> idsMap, @Nullable Map<String, DCGetNetworksByPhoneResponse.NetworkBasicObject> networkBasicObjectHashMap) {
        // Uses the VKManager singleton directly and converts the whole returned list in one call;
        // only the keys of idsMap are passed as ids.
        return new VkUserConverter2(ClockProvider.INSTANCE.getTime(DeviceUtils.getApplicationContext()))
                .convertFirst(VKManager.INSTANCE.getBasicDataForVKUsers(new ArrayList<>(idsMap.keySet())));
    }
}
