/*
 * Reads VK users and friend lists out of the inherited cache under fixed string keys, casting the
 * stored objects back to their types. It also reports when the friends entry and the current-user
 * entry were stored. Each getter returns null when its key has no entry.
 */
package com.dormezo.sn_managers.vk.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.cache.SNAbstractCacheManager;
import com.dormezo.sn_managers.vk.api.IVKCachableMethods;
import com.dormezo.sn_managers.vk.entities.VKCurrentUser;
import com.dormezo.sn_managers.vk.entities.VKFriendUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class VKCacheManager extends SNAbstractCacheManager implements IVKCachableMethods, IVKPrivateCacheProvider {

	public VKCacheManager(SocialNetworkType socialNetworkType) {
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<VKFriendUser> getBestFriends() {
		List<VKFriendUser> bestFriends = (List<VKFriendUser>) getValueFromCache("GET_BEST_FRIENDS_KEY");
		// The wrapper is a read-only view: callers cannot change the list, but later changes to
		// the cached list show through.
		return bestFriends != null ? Collections.unmodifiableList(bestFriends) : null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<VKFriendUser> getFriends() {
		List<VKFriendUser> friends = (List<VKFriendUser>) getValueFromCache("GET_FRIENDS_KEY");
		// A fresh ArrayList lets callers modify the result without altering the cached list. The
		// VKFriendUser elements themselves are still shared.
		return friends != null ? new ArrayList<>(friends) : null;
	}

	@Override
	public VKCurrentUser getCurrentUser() {
		return (VKCurrentUser) getValueFromCache("GET_CURRENT_USER_KEY");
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

	@NonNull
	@Override
	protected String getFileName() {
		return "smvk_cache";
	}
}
