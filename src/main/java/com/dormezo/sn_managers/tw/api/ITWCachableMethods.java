package com.dormezo.sn_managers.tw.api;

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods;
import com.dormezo.sn_managers.tw.entities.TWCurrentUser;
import com.dormezo.sn_managers.tw.entities.TWFriendUser;

/**
 * Cachable Twitter data: the current user and the friends.
 */
public interface ITWCachableMethods extends ISMSNCachableMethods<TWCurrentUser, TWFriendUser> {
}
