/*
 * Declares the referral calls of the caller-app API as an annotated interface: each method names a
 * POST path, the form fields its arguments fill and the typed response it returns. All request
 * details live in the annotations. Every method is marked WorkerThread and declares Exception, so
 * callers must run it off the main thread and handle failures.
 */
package com.dormezo.web_services.smartcloud.invitations;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.invitations.EmailInvitationsManager;
import com.dormezo.network.responses.BaseResponse;
import com.dormezo.syncmecore.utils.ClientInfo;
import com.dormezo.web_services.caller_id.data_contract.response.DCGetEmailsByPhones;
import com.dormezo.web_services.smartcloud.data_normalizers.PhonesNormalizer;
import com.dormezo.web_services.smartcloud.invitations.responses.DCGetReferralUrlResponse;
import com.dormezo.web_services.smartcloud.invitations.responses.DCRedeemCodeResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Norm;
import com.vrest.annotations.Path;

import java.util.Collection;
import java.util.List;

/**
 * The endpoint and the type-level referrals segment are shared by all four methods, whose own
 * paths combine with them.
 */
@EndPoint("https://api.callerapp.example/api")
@Path("referrals")
public interface InvitationsWebService
{
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_referral_url")
    DCGetReferralUrlResponse getReferralUrl() throws Exception;

    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("redeem_code")
    DCRedeemCodeResponse redeemCode(@FormParam("code") String code) throws Exception;

    /**
     * Phones and emails go as two separate form lists, and only the phones list carries the
     * PhonesNormalizer annotation.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("email_invite_data")
    DCGetEmailsByPhones getEmailsByPhone(@FormParam("phones") @Norm(PhonesNormalizer.class) List<String> phones
            , @FormParam("emails") List<String> emails) throws Exception;

    /**
     * Posts the sender's details, the invite collection, locale, screen and client info as five
     * form fields. It returns only the generic base response, so no per-invite result comes back.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("send_email_invites")
    BaseResponse sentEmailInvite(@FormParam("my_details") EmailInvitationsManager.MyDetails myDetails,
            @FormParam("invites") Collection<EmailInvitationsManager.EmailInvite> invites, @FormParam("locale") String locale,
            @FormParam("screen") String screen, @FormParam("client_info") ClientInfo clientInfo) throws Exception;
}
