package com.dormezo.sn_managers.ln.api;

import com.dormezo.sn_managers.ln.entities.LNUser;

import java.util.List;

public interface ILNMethods extends ILNCachableMethods {
    /**
     * Basic data of the users with the given ids.
     */
    List<LNUser> getBasicDataForLNUsers(List<String> ids);
}
