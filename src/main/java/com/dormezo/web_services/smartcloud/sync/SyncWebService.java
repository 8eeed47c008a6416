/*
 * Declares the contact-sync calls of the caller-app API: reporting wrong matches, inserting or
 * updating the device user, and looking up friends, phone info and per-phone social networks.
 * There is no type-level path, so each method path stands on its own, several ending in .php and
 * one carrying a v4 prefix. Every call is a POST marked for worker threads.
 */
package com.dormezo.web_services.smartcloud.sync;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.entities.request.Account;
import com.dormezo.entities.request.WrongMatch;
import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.data_normalizers.PhonesNormalizer;
import com.dormezo.web_services.smartcloud.sync.response.DCGetNetworksByPhoneResponse;
import com.dormezo.web_services.smartcloud.sync.response.DCGetPhoneInfoResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Norm;
import com.vrest.annotations.Path;

import java.util.List;

import app.sync.model.DeviceSyncRequest;

import responses.FriendsResponse;

import responses.UserUpdateResponse;

@EndPoint("https://api.callerapp.example/api")
public interface SyncWebService
{
    @HttpRequestMethod(HttpMethod.POST)
    @Path("report_wrong_matches_by_phones.php")
    @WorkerThread
    BaseDCResponse insertWrongMatches(@FormParam("WRONG_MATCHES") List<WrongMatch> wrongMatches) throws Exception;

    @HttpRequestMethod(HttpMethod.POST)
    @Path("update_user_contacts_and_networks.php")
    @WorkerThread
    UserUpdateResponse updateUser(@FormParam("user") DeviceSyncRequest DeviceSyncRequest) throws Exception;

    /**
     * Takes the same user payload and returns the same response type as updateUser, and adds an
     * is_from_upgrade boolean form field.
     */
    @HttpRequestMethod(HttpMethod.POST)
    @Path("insert_user.php")
    @WorkerThread
    UserUpdateResponse insertUser(@FormParam("user") DeviceSyncRequest DeviceSyncRequest, @FormParam("is_from_upgrade") boolean isFromUpgradeProcess) throws Exception;

    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_accounts")
    @WorkerThread
    FriendsResponse getFriends(@FormParam("ACCOUNTS") List<Account> accounts,
                               @FormParam("SOCIAL_NETWORK_TYPE") String socialNetworkTypeString) throws Exception;

    /**
     * Only the PHONES list here is tagged with PhonesNormalizer, and the NAMES field is filled
     * from a boolean.
     */
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_phone_info")
    @WorkerThread
    DCGetPhoneInfoResponse getPhoneInfo(@FormParam("SOCIAL_NETWORK_TYPES") List<String> socialNetworkTypesStr,
                                        @FormParam("PHONES") @Norm(PhonesNormalizer.class) List<String> phones,
                                        @FormParam("NAMES") boolean shouldAlwaysReturnAtLeastSomeName) throws Exception;

    /**
     * The first parameter is named for network types but is sent as the PHONES field, and unlike
     * getPhoneInfo it carries no normalizer. The boolean is sent as FB_EXTRA_INFO.
     */
    @HttpRequestMethod(HttpMethod.POST)
    @Path("v4/get_networks_by_phones")
    @WorkerThread
    DCGetNetworksByPhoneResponse getNetworksByPhone(@FormParam("PHONES") List<String> socialNetworkTypesStr,
                                                    @FormParam("SOCIAL_NETWORK_TYPE") String networkTypeIdStr,
                                                    @FormParam("FB_EXTRA_INFO") boolean updated) throws Exception;

}
