/*
 * Cacheable method set for the GP manager; it fixes the current-user and friend types and adds a
 * best-friends lookup.
 */
package com.dormezo.sn_managers.gp.api;

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods;
import com.dormezo.sn_managers.gp.entities.GPCurrentUser;
import com.dormezo.sn_managers.gp.entities.GPFriendUser;

import java.util.List;

public interface IGPCachableMethods extends ISMSNCachableMethods<GPCurrentUser, GPFriendUser> {
	
	public static final String GET_BEST_FRIENDS_KEY = "GET_BEST_FRIENDS_KEY";
	
	List<GPFriendUser> getBestFriends();
}
