/*
 * Gson fills two lists from the reply: "spam" into DCGetSpamRecordResponse entries and
 * "white_list" into DCWhiteListRecord entries. Both record types are Serializable with their own
 * serialVersionUID, so the whole reply can be serialized together with the error fields of
 * BaseDCResponse. Only getSpamPhones substitutes an empty list for a missing key.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Reply of get_spam: the user's spam list and the numbers cleared from spam. */
public class DCGetSpamResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("spam")
    private List<DCGetSpamRecordResponse> mSpamPhones;

    @SerializedName("white_list")
    private List<DCWhiteListRecord> mWhiteList;

    /** Never null. */
    public List<DCGetSpamRecordResponse> getSpamPhones() {
        // A fresh empty list on each call when the key was absent, so adding to it does not change
        // this reply.
        return mSpamPhones == null ? new ArrayList<>() : mSpamPhones;
    }

    public List<DCWhiteListRecord> getWhiteList() {
        // Unlike getSpamPhones, returns null when "white_list" is missing.
        return mWhiteList;
    }

    public static class DCGetSpamRecordResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("name")
        private String mName;
        @SerializedName("phone")
        private String mPhone;
        @SerializedName("thumbnail")
        private String mThumbnailUrl;
        @SerializedName("picture")
        private String mPhotoUrl;
        /**
         * Networks reuse the SocialNetwork type of the caller-ID replies.
         */
        @SerializedName("networks")
        private List<SocialNetwork> mSocialNetworks;

        public String getSpamContactName() {
            return mName;
        }

        public String getSpamContactPhone() {
            return mPhone;
        }

        public String getSpamContactPhotoThumbnailUrl() {
            return mThumbnailUrl;
        }

        public String getSpamContactPhotoUrl() {
            return mPhotoUrl;
        }

        public List<SocialNetwork> getSpamContactSocialNetworks() {
            return mSocialNetworks;
        }
    }

    public static class DCWhiteListRecord implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("name")
        private String mName;
        @SerializedName("phone")
        private String mPhone;
        /**
         * The JSON "spam" value read as an int; 0 when the key is absent.
         */
        @SerializedName("spam")
        private int mReportedAsSpam;

        public String getName() {
            return mName;
        }

        public String getPhone() {
            return mPhone;
        }

        public int getReportedAsSpam() {
            return mReportedAsSpam;
        }
    }
}
