/*
 * Shared identity part of a GP user: first and last name, small image URL, uid, profile URL, an
 * internal id, a friend flag, and whether the entry is a PROFILE or a CONTACT. Subclasses read the
 * protected fields directly for their fallbacks. The copy constructor carries over only the name,
 * image, uid and profile URL fields.
 */
package com.dormezo.sn_managers.gp.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNUser;

import java.io.Serializable;

public abstract class GPUserHeader implements Serializable, ISMSNUser {
    private static final long serialVersionUID = 1L;
    protected String mFirstName;
    protected String mLastName;
    protected String mSmallImageUrl;
    protected String mUid;
    /**
     * New instances start as PROFILE, and the copy constructor does not copy this field, so copies
     * are PROFILE as well.
     */
    private Type mType = Type.PROFILE;
    private String mInternalId;
    private boolean mIsFriend;
    protected String mProfileUrl;

    public GPUserHeader() {
        super();
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getInternalId() {
        return mInternalId;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getProfileUrl() {
        return mProfileUrl;
    }

    public String getSmallImageUrl() {
        return mSmallImageUrl;
    }

    public Type getType() {
        return mType;
    }

    public String getUid() {
        return mUid;
    }

    @Override
    public boolean isFriend() {
        return mIsFriend;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setInternalId(String internalId) {
        mInternalId = internalId;
    }

    public void setIsFriend(boolean isFriend) {
        mIsFriend = isFriend;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setProfileUrl(String profileUrl) {
        mProfileUrl = profileUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        mSmallImageUrl = smallImageUrl;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    @NonNull
    @Override
    public String toString() {
        return "GPUser [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mSmallImageUrl=" + mSmallImageUrl + ", mUid=" + mUid +
                ", mProfileUrl=" + mProfileUrl;
    }

    /**
     * Reads the source through its getters, so when the source is a GPUser its fallback getters
     * supply the values.
     */
    public GPUserHeader(@NonNull GPUserHeader gpUserHeader) {
        setFirstName(gpUserHeader.getFirstName());
        setLastName(gpUserHeader.getLastName());
        setSmallImageUrl(gpUserHeader.getSmallImageUrl());
        setUid(gpUserHeader.getUid());
        setProfileUrl(gpUserHeader.getProfileUrl());
    }

    /**
     * GPCurrentUser identifies CONTACT entries by internal id rather than by uid.
     */
    public enum Type {PROFILE, CONTACT}
}
