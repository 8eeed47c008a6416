package com.dormezo.sn_managers.tw.api;

import com.dormezo.sn_managers.tw.entities.TWUser;

import java.util.List;

public interface ITWMethods extends ITWCachableMethods {
    /**
     * Basic data of the users with the given ids.
     */
    List<TWUser> getBasicDataForTWUsers(List<String> publicSocialIds);
}
