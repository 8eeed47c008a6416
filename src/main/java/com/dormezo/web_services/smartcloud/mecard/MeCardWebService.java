/*
 * Declares two POST calls under the mecards2 path of the caller-app API. One looks up cards for a
 * list of phone numbers, and the other uploads a single card entity. Both are marked for worker
 * threads and may throw.
 */
package com.dormezo.web_services.smartcloud.mecard;

import app.http.HttpMethod;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dormezo.entities.MeCardEntity;
import com.dormezo.web_services.smartcloud.data_normalizers.PhonesNormalizer;
import com.dormezo.web_services.smartcloud.mecard.response.DCGetMeCardsResponse;
import com.dormezo.web_services.smartcloud.mecard.response.DCUploadMeCardResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Norm;
import com.vrest.annotations.Path;

import java.util.ArrayList;

@EndPoint("https://api.callerapp.example/api")
@Path("mecards2")
public interface MeCardWebService
{
    /**
     * Marked NonNull, so callers may use the result without a null check. The whole phone list
     * goes in the single data form field.
     */
    @HttpRequestMethod(HttpMethod.POST)
    @Path("find_by_phone")
    @WorkerThread
    @NonNull
    DCGetMeCardsResponse getMeCardsByPhones(@FormParam("data") @Norm(PhonesNormalizer.class) ArrayList<String> phoneNumbers) throws Exception;

    @HttpRequestMethod(HttpMethod.POST)
    @Path("insert")
    @WorkerThread
    DCUploadMeCardResponse saveMeCard(@FormParam("data") MeCardEntity meCardEntity) throws Exception;
}
