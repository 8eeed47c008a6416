/*
 * Holds one Instagram user's names, id, user name, picture URLs, website and friend flag, with
 * plain getters and setters and a toString that shows the names and picture URLs. The fields are
 * package-private, so IGCurrentUser and other classes in this package read them directly, as
 * IGCurrentUser.toString does.
 */
package com.dormezo.sn_managers.ig.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;

public class IGUser implements ISMSNUser, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fields start null, and mIsFriend starts false, until a constructor or setter fills them.
     */
    String mFirstName;
    String mLastName;
    String mSmallPictureUrl;
    String mBigPictureUrl;
    String mIdStr;
    String mMiddleName;
    String mUserName;
    String mWebsite;
    boolean mIsFriend;

    public IGUser() {
    }

    /**
     * Leaves the middle name, website and friend flag at their defaults.
     */
    public IGUser(@Nullable final String firstName, @Nullable final String lastName, @Nullable final String smallPictureUrl, @Nullable final String bigPictureUrl, @Nullable final String idStr, @Nullable String userName) {
        mFirstName = firstName;
        mLastName = lastName;
        mSmallPictureUrl = smallPictureUrl;
        mBigPictureUrl = bigPictureUrl;
        mIdStr = idStr;
        mUserName = userName;
    }

    /**
     * Copies only the six values the constructor above takes, so the copy has no middle name or
     * website and mIsFriend is false, whatever the source holds.
     */
    public IGUser(@NonNull IGUser igUser) {
        this(igUser.getFirstName(),igUser.getLastName(),igUser.getSmallImageUrl(),igUser.getBigPictureUrl(),igUser.getIdStr(),igUser.getUserName());
    }

    public String getBigPictureUrl() {
        return mBigPictureUrl;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getIdStr() {
        return mIdStr;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    /**
     * Reads the same field as getSmallPictureUrl below.
     */
    public String getSmallImageUrl() {
        return mSmallPictureUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getWebsite() {
        return mWebsite;
    }

    @Override
    public boolean isFriend() {
        return mIsFriend;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        mBigPictureUrl = bigPictureUrl;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    /**
     * The only way to set mIsFriend after construction, and isFriend reports it.
     */
    public void setFriend(boolean mIsFriend) {
        this.mIsFriend = mIsFriend;
    }

    public void setIdStr(String idStr) {
        mIdStr = idStr;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    public String getSmallPictureUrl() {
        return mSmallPictureUrl;
    }

    public void setSmallPictureUrl(String smallPictureUrl) {
        mSmallPictureUrl = smallPictureUrl;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    @Override
    @NonNull
    public String toString() {
        // Leaves out the id, user name, middle name, website and friend flag.
        return "IGUser [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl + ", mBigPictureUrl="+mBigPictureUrl+"]";
    }
}
