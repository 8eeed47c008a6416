/*
 * Holds a network user's names, picture URLs, public uid, email, job and friend flag as a
 * Serializable bean. The fields are package-private, so LNCurrentUser reads them directly in its
 * toString, and the copy constructor lets a plain user be rewrapped as a current user.
 */
package com.dormezo.sn_managers.ln.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;

public class LNUser implements ISMSNUser, Serializable {
    private static final long serialVersionUID = 1L;

    public LNUser() {}
    public LNUser(String mFirstName, String mLastName, String mSmallPictureUrl, String mBigPictureUrl, String mPublicUid, LNUserJob mUserJob, String mEmail) {
        super();
        this.mFirstName = mFirstName;
        this.mLastName = mLastName;
        this.mSmallPictureUrl = mSmallPictureUrl;
        this.mBigPictureUrl = mBigPictureUrl;
        this.mPublicUid = mPublicUid;
        this.mUserJob = mUserJob;
        this.mEmail = mEmail;
    }

    /**
     * Goes through the getters, so getSmallImageUrl and getuId supply the small picture and uid;
     * the same LNUserJob object ends up in both users, and its fields are final so neither can
     * alter it. The friend flag is not copied.
     */
    public LNUser(@NonNull LNUser user) {
        this(user.getFirstName(), user.getLastName(), user.getSmallImageUrl(), user.getBigPictureUrl(), user.getuId(), user.getUserJob(), user.getEmail());
    }

    String mFirstName, mLastName, mSmallPictureUrl, mBigPictureUrl, mPublicUid, mEmail;
    LNUserJob mUserJob;

    public String getEmail() {
	return mEmail;
    }

    public void setEmail(String mEmail) {
	this.mEmail = mEmail;
    }

    public String getFirstName() {
	return mFirstName;
    }

    public void setFirstName(String mFirstName) {
	this.mFirstName = mFirstName;
    }

    public String getLastName() {
	return mLastName;
    }

    public void setLastName(String mLastName) {
	this.mLastName = mLastName;
    }

    /**
     * getSmallImageUrl and getSmallPictureUrl both read mSmallPictureUrl, as getuId and
     * getPublicUid both read mPublicUid, so one setter changes both getters.
     */
    public String getSmallImageUrl() {
	return mSmallPictureUrl;
    }

    public String getSmallPictureUrl() {
	return mSmallPictureUrl;
    }

    public void setSmallPictureUrl(String mSmallPictureUrl) {
	this.mSmallPictureUrl = mSmallPictureUrl;
    }

    public void setBigPictureUrl(String mBigPictureUrl) {
        this.mBigPictureUrl = mBigPictureUrl;
    }

    public String getuId() {
	return mPublicUid;
    }

    public String getPublicUid() {
	return mPublicUid;
    }

    public void setPublicUid(String mPublicUid) {
	this.mPublicUid = mPublicUid;
    }

    public LNUserJob getUserJob() {
	return mUserJob;
    }

    public void setUserJob(LNUserJob mUserJob) {
	this.mUserJob = mUserJob;
    }

    public String getBigPictureUrl() {
        return mBigPictureUrl;
    }

    @NonNull
    @Override
    public String toString() {
	// Prints every field except mEmail and mIsFriend.
	return "LNUser [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallPictureUrl=" + mSmallPictureUrl + ", mBigPictureUrl="
                + mBigPictureUrl + ", mPublicUid=" + mPublicUid + ", mUserJob=" + mUserJob + "]";
    }

    /**
     * Starts false and changes only through setFriend; isFriend answers the ISMSNUser interface
     * from it.
     */
    boolean mIsFriend;

    public void setFriend(boolean isFriend) {
	this.mIsFriend = isFriend;
    }

    @Override
    public boolean isFriend() {
	return mIsFriend;
    }

    /**
     * Job title and company pair held by reference in LNUser; it is Serializable itself, so
     * serializing a user that has a job does not fail on this field.
     */
    public static class LNUserJob implements Serializable{
        private static final long serialVersionUID = 1L;

        public LNUserJob(String mJobTitle, String mCompanyName) {
	    this.mJobTitle = mJobTitle;
	    this.mCompanyName = mCompanyName;
	}

	final String mJobTitle, mCompanyName;

	public String getCompanyName() {
	    return mCompanyName;
	}

	public String getJobTitle() {
	    return mJobTitle;
	}

	@NonNull
	@Override
	public String toString() {
	    return "LNUserJob [mJobTitle=" + mJobTitle + ", mCompanyName=" + mCompanyName + "]";
	}
    }
}
