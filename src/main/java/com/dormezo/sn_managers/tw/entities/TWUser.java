/*
 * Holds a user's profile fields for the network in a Serializable object with plain getters and
 * setters. Fields are package-private, so subclasses in this package, such as TWCurrentUser, read
 * them directly. Instances are filled either field by field through the setters or in one step
 * through the eight-argument constructor. The copy constructor reuses that constructor.
 */
package com.dormezo.sn_managers.tw.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;

public class TWUser implements ISMSNUser, Serializable {
    /**
     * Fixing the serial version keeps serialized instances readable after compatible changes to
     * the class; changing it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    // name as displayed
    String mDisplayName;

    // first name
    String mFirstName;

    // middle name
    String mMiddleName;

    // last name
    String mLastName;

    // email address
    String mEmail;

    /**
     * String form of the user's id, kept beside the numeric mId. TWCurrentUser reports this value
     * as its network id.
     */
    String mIdStr;

    // small picture url
    String mSmallPictureUrl;

    // big picture url
    String mBigPictureUrl;

    // public unique id
    String mPublicUid;

    // user name (nickname, user handle)
    String mUserName;

    // cover image URL
    String mCoverImageUrl;

    // profile url
    String mProfileUrl;

    // whether the user is a friend
    boolean mIsFriend;

    // numeric unique identifier for the user
    long mId;

    public String getBigPictureUrl() {
        return mBigPictureUrl;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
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

    public long getLongId() {
        return mId;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getPublicId() {
        return mPublicUid;
    }

    public String getSmallImageUrl() {
        return mSmallPictureUrl;
    }

    public String getUserName() {
        return mUserName;
    }

    @Override
    public boolean isFriend() {
        return mIsFriend;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        mBigPictureUrl = bigPictureUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        mCoverImageUrl = coverImageUrl;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setFriend(boolean isFriend) {
        mIsFriend = isFriend;
    }

    public void setId(long id) {
        mId = id;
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

    public void setProfileUrl(String profileUrl) {
        mProfileUrl = profileUrl;
    }

    public void setSmallPictureUrl(String smallPictureUrl) {
        mSmallPictureUrl = smallPictureUrl;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @NonNull
    @Override
    public String toString() {
        // Only names, picture URLs and the public uid appear in the output, so ids, email and the
        // handle are left out of logs that print this.
        return "TWUser [mFirstName=" + mFirstName + ", mLastName="
                + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl
                + ", mBigPictureUrl=" + mBigPictureUrl + ", mPublicUid="
                + mPublicUid + "]";
    }

    /**
     * Sets eight fields; display name, middle name, email, cover and profile URLs stay null and
     * the friend flag stays false.
     */
    public TWUser(String firstName, String lastName, String smallPictureUrl,
                  String bigPictureUrl, String publicUid, String userName, String idStr, long id) {
        mFirstName = firstName;
        mLastName = lastName;
        mSmallPictureUrl = smallPictureUrl;
        mBigPictureUrl = bigPictureUrl;
        // No setter exists for mPublicUid, so outside this package it can be given only through
        // this constructor.
        mPublicUid = publicUid;
        mUserName = userName;
        mIdStr = idStr;
        mId = id;
    }

    /**
     * Leaves every reference field null, mIsFriend false and mId 0, for filling through the
     * setters afterwards.
     */
    public TWUser(){}

    public TWUser(@NonNull TWUser user) {
        // The copy reads through getters and passes the values to the eight-field constructor, so
        // only those eight fields carry over. The Strings are shared, which is harmless because
        // they are immutable.
        this(
                user.getFirstName(),
                user.getLastName(),
                user.getSmallImageUrl(),
                user.getBigPictureUrl(),
                user.getPublicId(),
                user.getUserName(),
                user.getIdStr(),
                user.getLongId());
    }
}
