/*
 * Adds to the cachable contract a lookup of basic Instagram user data by id.
 */
package com.dormezo.sn_managers.ig.api;

import com.dormezo.sn_managers.ig.entities.IGUser;

import java.util.List;

public interface IIGMethods extends IIGCachableMethods {
    List<IGUser> getBasicDataForIGUsers(List<String> instagramUserIDs);
}
