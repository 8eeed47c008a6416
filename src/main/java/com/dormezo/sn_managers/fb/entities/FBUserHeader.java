/*
 * Base set of Facebook user fields: names, full name, small image URL, uid, profile link, a friend
 * flag and a before-scrape small image URL. FBUser extends it and overrides several getters, so
 * code reading through a header reference may get FBUser's fallback values rather than these raw
 * fields.
 */
package com.dormezo.sn_managers.fb.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;

/**
 * Holds properties of FB-API user object
 *
 */
public class FBUserHeader implements Serializable, ISMSNUser {

    private static final long serialVersionUID = 1L;

    private String mFirstName;
    private String mLastName;
    private String mMiddleName;
    private String mFullName;
    private String mSmallImageUrl;
    private String mUid;
    private String mProfileLink;
    private boolean mIsFriend;

    /**
     * Separate from mSmallImageUrl; neither copy constructor copies it.
     */
    private String mSmallPhotoBeforeScrape;

    public String getFirstName() {
        return mFirstName;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getMiddleName() {
        return mMiddleName;
    }

    public String getProfileLink() {
        return mProfileLink;
    }

    public String getSmallImageBeforeScrapeUrl() {
        return mSmallPhotoBeforeScrape;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * False by default; only setFriend changes it.
     */
    @Override
    public boolean isFriend() {
        return this.mIsFriend;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setFriend(boolean isFriend) {
        this.mIsFriend = isFriend;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setMiddleName(String mMiddleName) {
        this.mMiddleName = mMiddleName;
    }

    public void setProfileLink(String profileLink) {
        mProfileLink = profileLink;
    }

    public void setSmallImageBeforeScrapeUrl(String smallImageBeforeScrapeUrl) {
        mSmallPhotoBeforeScrape = smallImageBeforeScrapeUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.mSmallImageUrl = smallImageUrl;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    @Override
    public @NonNull String toString() {
        // Lists only names, small image, uid and link; full name, middle name and the friend flag
        // are left out.
        return "FBUser [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallImageUrl=" + mSmallImageUrl + ", mUid=" + mUid + ", mProfileLink=" + mProfileLink;
    }

    public FBUserHeader() {

    }

    /**
     * Reads every value through other's getters, so when other is an FBUser the resolved first
     * name, last name, small image and uid are copied. The friend flag and the before-scrape URL
     * are not copied here.
     */
    public FBUserHeader(@NonNull FBUserHeader other) {
        super();
        this.setFirstName(other.getFirstName());
        this.setLastName(other.getLastName());
        this.setMiddleName(other.getMiddleName());
        this.setFullName(other.getFullName());
        this.setSmallImageUrl(other.getSmallImageUrl());
        this.setUid(other.getUid());
        this.setProfileLink(other.getProfileLink());
    }

}
