/*
 * Declares the caller-ID web calls as annotated interface methods: each one is a POST whose form
 * fields are named by @FormParam and whose JSON reply is returned as one of the DC response types.
 * The methods share no state and need no call order. All carry @WorkerThread, so callers must run
 * them off the Android main thread. All are @Nullable and throw Exception, so callers must handle
 * both a null result and a failure.
 */
package com.dormezo.web_services.caller_id;

import app.http.HttpMethod;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dormezo.web_services.caller_id.data_contract.response.DCGetCallerIdNetworksResponse;
import com.dormezo.web_services.caller_id.data_contract.response.DCGetCallerIdsResponse;
import com.dormezo.web_services.caller_id.data_contract.response.DCGetOfflineCallerIdsResponse;
import com.dormezo.web_services.caller_id.data_contract.response.DCGetSpamResponse;
import com.dormezo.web_services.caller_id.data_contract.response.DCSuggestNameResponse;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.DCGetCallerIdResponse;
import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.data_normalizers.PhonesNormalizer;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Norm;
import com.vrest.annotations.Path;

import java.util.List;
import java.util.Set;

@EndPoint ("https://api.service.example/api")
@Path ("caller_id")
public interface CallerIDWebService {
    // Full lookup: along with phone, action, locale and the get_hints flag, it sends the device
    // manufacturer and model, which may be null, and the int version code.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("caller_id/v2")
    @Nullable
    @WorkerThread
    DCGetCallerIdResponse getCallerId (@FormParam ("phone") @NonNull String phone, @FormParam ("manufacturer") @Nullable String manufacturer, @FormParam ("model") @Nullable String model,
                                       @FormParam ("version_code") int versionCode, @FormParam ("action") @NonNull String action, @FormParam ("locale") @NonNull String locale,
                                       @FormParam ("get_hints") boolean getHints) throws Exception;

    // Same caller_id/v2 request without the manufacturer, model and version_code form fields.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("caller_id/v2")
    @Nullable
    @WorkerThread
    DCGetCallerIdResponse getCallerId (@FormParam ("phone") @NonNull String phone, @FormParam ("action") @NonNull String action, @FormParam ("locale") @NonNull String locale,
                                       @FormParam ("get_hints") boolean getHints) throws Exception;

    // Unlike the phone in getCallerId, this phone is tagged with @Norm(PhonesNormalizer.class).
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("missed_caller_id")
    @Nullable
    @WorkerThread
    DCGetCallerIdNetworksResponse getCallerIdSocialNetworks (@FormParam ("phone") @Norm (PhonesNormalizer.class) String phone) throws Exception;

    // Batch lookup: the whole phones list is posted under the one phones form field, and a single
    // DCGetCallerIdsResponse comes back for it.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("caller_id_batch")
    @Nullable
    @WorkerThread
    DCGetCallerIdsResponse getCallerIds (@FormParam ("phones") List<String> phones) throws Exception;

    // Sends no form fields of its own; the reply is a DCGetOfflineCallerIdsResponse.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("get_top_numbers")
    @Nullable
    @WorkerThread
    DCGetOfflineCallerIdsResponse getOfflineCallerIds () throws Exception;

    // Takes a Set, so a number can appear only once in the request; it returns the same
    // DCGetCallerIdResponse type as getCallerId.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("premium_metadata")
    @Nullable
    @WorkerThread
    DCGetCallerIdResponse getPremiumMetaData (@FormParam ("phones") Set<String> phones) throws Exception;

    // Like getOfflineCallerIds, this sends no form fields of its own.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("get_spam")
    @Nullable
    @WorkerThread
    DCGetSpamResponse getSpam () throws Exception;

    // Duration goes as a long; unlike in reportSpam, the phone here carries no @Norm annotation.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("report_call_ended")
    @Nullable
    @WorkerThread
    BaseDCResponse reportCallEnded (@FormParam ("duration") long duration, @FormParam ("phone") String phone) throws Exception;

    // The owner name is posted under the name field, next to the is_spam flag for the normalized
    // phone.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("report_spam")
    @Nullable
    @WorkerThread
    BaseDCResponse reportSpam (@FormParam ("phone") @Norm (PhonesNormalizer.class) String phone, @FormParam ("is_spam") boolean isSpam,
                               @FormParam ("name") String ownerName) throws Exception;

    // Hint edits go as two lists, removed_hints and added_hints, together with the contact name
    // and the suggested name.
    @HttpRequestMethod (HttpMethod.POST)
    @Path ("update_caller_id")
    @Nullable
    @WorkerThread
    DCSuggestNameResponse updateCallerId (@FormParam ("phone") @Norm (PhonesNormalizer.class) String phone, @FormParam ("name") String contactName, @FormParam ("suggested_name") String suggestedName,
                                          @FormParam ("removed_hints") List<String> removedHints, @FormParam ("added_hints") List<String> addedHints) throws Exception;
}
