/*
 * Gson model of a LinkedIn profile. Scalar keys map straight onto fields, while the picture list
 * and the positions arrive as LinkedIn collections wrapped in Values. The profile link is a nested
 * ProfileRequest object. Every nested type is Serializable so a parsed profile can be stored as
 * one object. Keys absent from the reply leave their fields null.
 */
package com.dormezo.sn_managers.ln.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** A LinkedIn profile as the people API returns it. */
public class LNGsonUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String mId;
    @SerializedName("firstName")
    private String mFirstName;
    @SerializedName("lastName")
    private String mLastName;
    /**
     * The single "pictureUrl" key is stored as the small picture, separately from the
     * "pictureUrls" collection below.
     */
    @SerializedName("pictureUrl")
    private String mSmallPictureUrl;
    @SerializedName("pictureUrls")
    private Values<String> mPictureUrls;
    @SerializedName("siteStandardProfileRequest")
    private ProfileRequest mSiteStandardProfileRequest;
    @SerializedName("positions")
    private Values<LNGsonPositionModel> mPositions;

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getSmallPictureUrl() {
        return mSmallPictureUrl;
    }

    public Values<String> getPictureUrls() {
        return mPictureUrls;
    }

    public ProfileRequest getSiteStandardProfileRequest() {
        return mSiteStandardProfileRequest;
    }

    public Values<LNGsonPositionModel> getPositions() {
        return mPositions;
    }

    /** A LinkedIn collection: {"_total": n, "values": [...]}. */
    public static class Values<V> implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Only "values" is mapped and the "_total" count is dropped, so read the size from the
         * list. The list is null when the key is absent.
         */
        @SerializedName("values")
        private ArrayList<V> mValues;

        public ArrayList<V> getValues() {
            return mValues;
        }
    }

    /**
     * Wraps the "siteStandardProfileRequest" object, of which only "url" is read.
     */
    public static class ProfileRequest implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("url")
        private String mUrl;

        public String getUrl() {
            return mUrl;
        }
    }
}
