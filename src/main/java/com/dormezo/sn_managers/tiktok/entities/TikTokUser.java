/*
 * A mutable holder for scraped TikTok profile fields. Its copy constructor lets the subclasses
 * turn any user into a current user or a friend. The fields are package-private, so code in this
 * package can reach them directly, as the copy constructor does. Serializable lets instances, and
 * lists of them, be kept in TikTokCacheManager.
 */
package com.dormezo.sn_managers.tiktok.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;

/**
 * A TikTok user as scraped from the web. The id is the public unique id (the "@" name).
 */
public class TikTokUser implements ISMSNUser, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The key that TikTokFriendUser compares on and the handle TikTokCurrentUser puts in its
     * profile URL.
     */
    String mId;
    String mUserName;
    String mDisplayName;
    String mFirstName;
    String mMiddleName;
    String mLastName;
    String mEmail;
    /**
     * Backs both getSmallImageUrl and getSmallPictureUrl.
     */
    String mSmallPictureUrl;
    String mBigPictureUrl;
    boolean mIsFriend;

    public TikTokUser() {
    }

    /**
     * A shallow field-by-field copy that includes the friend flag; the new object shares the
     * source's String values.
     */
    public TikTokUser(@NonNull TikTokUser user) {
        mId = user.mId;
        mUserName = user.mUserName;
        mDisplayName = user.mDisplayName;
        mFirstName = user.mFirstName;
        mMiddleName = user.mMiddleName;
        mLastName = user.mLastName;
        mEmail = user.mEmail;
        mSmallPictureUrl = user.mSmallPictureUrl;
        mBigPictureUrl = user.mBigPictureUrl;
        mIsFriend = user.mIsFriend;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public void setMiddleName(String middleName) {
        mMiddleName = middleName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    /**
     * Returns the same field as getSmallPictureUrl. The friend merge in NoAccessTikTokManager
     * reads this getter to decide whether a cached picture is kept.
     */
    public String getSmallImageUrl() {
        return mSmallPictureUrl;
    }

    public String getSmallPictureUrl() {
        return mSmallPictureUrl;
    }

    public void setSmallPictureUrl(String smallPictureUrl) {
        mSmallPictureUrl = smallPictureUrl;
    }

    public String getBigPictureUrl() {
        return mBigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        mBigPictureUrl = bigPictureUrl;
    }

    @Override
    public boolean isFriend() {
        return mIsFriend;
    }

    public void setFriend(boolean isFriend) {
        // Set to true by every TikTokFriendUser constructor and carried over by the copy
        // constructor.
        mIsFriend = isFriend;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the user name, middle name, email, big picture and friend flag.
        return "TikTokUser [mId=" + mId + ", mDisplayName=" + mDisplayName + ", mFirstName=" + mFirstName
                + ", mLastName=" + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl + "]";
    }
}
