package com.dormezo.sn_managers.ln.api;

import com.dormezo.sn_managers.base.api.ISMSNCachableMethods;
import com.dormezo.sn_managers.ln.entities.LNCurrentUser;
import com.dormezo.sn_managers.ln.entities.LNFriendUser;

/**
 * Cachable LinkedIn data: the current user and the connections.
 */
public interface ILNCachableMethods extends ISMSNCachableMethods<LNCurrentUser, LNFriendUser> {
}
