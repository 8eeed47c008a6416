package com.dormezo.web_services.smartcloud.general;

import app.http.HttpMethod;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCGetFriendsResponse;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCRegisterUserResponse;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCRemoveAccountResponse;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCTimeResponse;
import com.dormezo.web_services.smartcloud.general.data_contract.response.DCVerifyPhoneResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

import java.util.List;

import app.sync.model.ContactCountry;
import app.sync.model.DeviceSyncRequest;

@EndPoint("https://api.example/api")
public interface GeneralWebService {

    /**
     * Gets the time
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_time")
    DCTimeResponse getTime() throws Exception;

    /**
     * This api is used to register the user with his phone number and his contacts
     *
     * @param deviceUniqueIdentifier            The unique id which represents this device
     * @param country                           The country
     * @param phoneNumberForAuthentication      The phone number that the user registered with
     * @param verificationCode                  The verification code sent to his phone number
     * @param isPushNotificationOnDevice                 Indicates whether push notifications are on or off
     * @param androidId                         The android id of the device
     * @param contactsSyncRequest               The contacts to sync.
     * @param referralCode                      The referral code
     * @param referralSource                    The referral source
     * @param googleToken                       The google token
     * @param os                                The device OS
     * @return A DCRegisterUserResponse object
     */
    @Nullable
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("register_2")
    DCRegisterUserResponse register(@FormParam(value = "device_uid") @NonNull String deviceUniqueIdentifier,
                                    @FormParam(value = "country") @NonNull String country,
                                    @FormParam(value = "register_phone_number") @NonNull String phoneNumberForAuthentication,
                                    @FormParam(value = "verification_code") @Nullable String verificationCode,
                                    @FormParam(value = "is_push") boolean isPushNotificationOnDevice,
                                    @FormParam(value = "android_id") @Nullable String androidId,
                                    @FormParam(value = "contacts") @Nullable DeviceSyncRequest contactsSyncRequest,
                                    @FormParam(value = "referral_code") @Nullable String referralCode,
                                    @FormParam(value = "referral_source") @Nullable String referralSource,
                                    @FormParam(value = "google_token") @Nullable String googleToken,
                                    @FormParam(value = "device_os") @NonNull String os) throws Exception;

    /**
     * Call this for getting user's friends
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_friends/v2")
    DCGetFriendsResponse getFriends() throws Exception;

    /**
     * Call this api function for removing user's account
     */
    @Nullable
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("delete_account")
    DCRemoveAccountResponse removeAccount() throws Exception;

    /**
     * Sends the push id and the service it belongs to.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("albums/set_push_id")
    BaseDCResponse sendGCM(@FormParam(value = "ID") String ID, @FormParam(value = "SERVICE") String SERVICE) throws Exception;

    /**
     * Call this api on the first launch of the app.
     *
     * @param referralCode   the referral code, if there is one.
     * @param referralSource the referral source, if there is one.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("first_launch")
    BaseDCResponse sendFirstLaunch(@FormParam(value = "referral_code") String referralCode, @FormParam(value = "referral_source") String referralSource) throws Exception;

    /**
     * Call this api method to send the contacts countries to server
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("send_contact_countries")
    BaseDCResponse sendContactCountries(@FormParam(value = "countries") List<ContactCountry> countries) throws Exception;

    /**
     * Call this api to have a verification code sent to the user's phone number
     *
     * @param phone_number the user's phone number.
     * @param voice        whether the verification code is sent by VOICE instead of SMS.
     * @param push_id      - this is the push id
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("verify_phone")
    DCVerifyPhoneResponse verifyPhone(@FormParam(value = "phone_number") String phone_number,
                                      @FormParam(value = "voice") boolean voice,
                                      @FormParam(value = "push_id") String push_id) throws Exception;
}
