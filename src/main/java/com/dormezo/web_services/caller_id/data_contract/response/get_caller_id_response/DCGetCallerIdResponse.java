/*
 * Carries one caller-ID reply as Gson fills it from JSON: the contact name and picture URLs, the
 * geospace location, spam data, the phone number, the premium summary and the social networks,
 * each behind a getter. Only the name and picture getters are marked @Nullable, but any object
 * field stays null when its key is missing.
 */
package com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.caller_id.data_contract.response.DCPremiumMetadataResponse;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

public class DCGetCallerIdResponse extends BaseDCResponse {
    private static final long serialVersionUID = 7747386132720477876L;

    public static final int CALLER_ID_DISABLED_ERROR = 8201;
    public static final int CALLER_ID_NO_DATA_FOUND = 8203;

    @SerializedName ("name")
    private String mContactName;

    @SerializedName ("picture")
    private String mContactPhotoUrl;

    @SerializedName ("thumbnail")
    private String mContactPhotoThumbnailUrl;

    @SerializedName ("geospace")
    private GeoLocation mGeoLocation;

    /**
     * A missing big_spammer key leaves this false and a missing spam key leaves the count at 0, so
     * absent data reads as not spam.
     */
    @SerializedName ("big_spammer")
    private boolean mIsBigSpammer;

    @SerializedName ("spam")
    private int mNumOfReportedAsSpam;

    @SerializedName ("phone_number")
    private String mPhoneNumber;

    /**
     * The premium_metadata object is parsed as a DCPremiumMetadataResponse, although its getter is
     * named getPremiumData.
     */
    @SerializedName ("premium_metadata")
    private DCPremiumMetadataResponse mPremiumMetadata;

    @SerializedName ("networks")
    private List<SocialNetwork> mSocialNetworks;

    @Nullable
    public String getContactName () {
        return mContactName;
    }

    @Nullable
    public String getContactPhotoUrl () {
        return mContactPhotoUrl;
    }

    @Nullable
    public String getContactThumbnailUrl () {
        return mContactPhotoThumbnailUrl;
    }

    public GeoLocation getGeoLocation () {
        return mGeoLocation;
    }

    public int getNumOfReportedAsSpam () {
        return mNumOfReportedAsSpam;
    }

    public String getPhoneNumber () {
        return mPhoneNumber;
    }

    public DCPremiumMetadataResponse getPremiumData () {
        return mPremiumMetadata;
    }

    public List<SocialNetwork> getSocialNetworks () {
        return mSocialNetworks;
    }

    public boolean isBigSpammer () {
        return mIsBigSpammer;
    }

}
