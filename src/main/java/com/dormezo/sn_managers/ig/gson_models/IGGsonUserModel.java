/*
 * Gson target for an Instagram user object. It maps the id, user name, full name, profile picture,
 * website and counts from their JSON keys, and offers read-only getters and a toString that lists
 * every field.
 */
package com.dormezo.sn_managers.ig.gson_models;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IGGsonUserModel implements Serializable{

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private String mId;
    @SerializedName("username")
    private String mUserName;
    @SerializedName("full_name")
    private String mFullName;
    @SerializedName("profile_picture")
    private String mProfilePicture;
    @SerializedName("website")
    private String mWebsite;
    /**
     * Counts is a private nested type, so code outside this class can hold the getCounts result
     * only as a plain Object.
     */
    @SerializedName("counts")
    private Counts mCounts;

    public Counts getCounts() {
        return mCounts;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getId() {
        return mId;
    }

    public String getProfilePicture() {
        return mProfilePicture;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getWebsite() {
        return mWebsite;
    }

    @Override
    @NonNull
    public String toString() {
        // Counts has no toString of its own, so mCounts prints in Object's default form, or as
        // "null".
        return "IGGsonUserModel [mId=" + mId + ", mUserName=" + mUserName + ", mFullName=" + mFullName + ", mProfilePicture=" + mProfilePicture + ", mWebsite=" + mWebsite + ", mCounts=" + mCounts + "]";
    }

    private static class Counts implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The media, follower and following counts stay strings, as read from the JSON.
         */
        @SerializedName("media")
        private String mMedia;
        @SerializedName("followed_by")
        private String mFollowedBy;
        @SerializedName("follows")
        private String mFollows;
    }
}
