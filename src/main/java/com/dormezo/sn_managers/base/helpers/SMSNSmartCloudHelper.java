/*
 * Fetches basic user records for account ids on one network from the cloud sync service. Each id
 * is wrapped in an Account with the same network type string, and all of them go out in one
 * getFriends call. The single-user and friends methods both route through that call, so they share
 * its null-on-failure result.
 */
package com.dormezo.sn_managers.base.helpers;

import responses.FriendsResponse;

import androidx.annotation.Nullable;

import com.dormezo.entities.request.Account;
import com.dormezo.web_services.smartcloud.SMServicesFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import s3.BasicUserData;

import com.dormezo.syncmecore.log.ErrorLogger;

public class SMSNSmartCloudHelper {
    @Nullable
    public ArrayList<BasicUserData> getBasicDataForUsersByNetworkType(List<String> userIds, String networkTypeStr) {
        Account account;
        List<Account> accounts = new ArrayList<>();

        for (String id : userIds) {
            account = new Account(networkTypeStr, id);
            accounts.add(account);
        }

        FriendsResponse friendsResponse;

        // Any failure of the remote call is logged and becomes null, so callers get null rather
        // than an exception.
        try {
            friendsResponse = SMServicesFacade.INSTANCE.getSyncWebService().getFriends(accounts, networkTypeStr);
        }catch (Exception e){
            ErrorLogger.log(e);
            return null;
        }

        return friendsResponse.getUsers();
    }

    @Nullable
    public BasicUserData getCurrentUserByNetworkType(String id, String networkTypeStr) {
        ArrayList<BasicUserData> data = getBasicDataForUsersByNetworkType(Collections.singletonList(id), networkTypeStr);
        // Null here covers both a failed call and a response with no users.
        if (data == null || data.isEmpty())
            return null;
        return data.get(0);
    }

    public ArrayList<BasicUserData> getFriendsByNetworkType(List<String> userIds, String networkTypeStr) {
        return getBasicDataForUsersByNetworkType(userIds, networkTypeStr);
    }
}
