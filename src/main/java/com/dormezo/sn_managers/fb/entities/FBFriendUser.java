/*
 * A friend built by copying an FBUser, adding an app-user flag and an identity based only on the
 * uid.
 */
package com.dormezo.sn_managers.fb.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

/**
 * FB-API facebook friend object
 *
 *
 */
public class FBFriendUser extends FBUser implements ISMSNFriendUser {

	private static final long serialVersionUID = 1L;

	private boolean mAppUser;

	public FBFriendUser(FBUser user) {
		super(user);
	}

	/**
	 * @return the appUser
	 */
	public boolean isAppUser() {
		return mAppUser;
	}

	/**
	 * @param appUser
	 *            the appUser to set
	 */
	public void setAppUser(boolean appUser) {
		mAppUser = appUser;
	}

	@Override
	public @NonNull String toString() {
		return super.toString() + "[mAppUser=" + mAppUser + "]";
	}

	@Override
	public String getId() {
		return super.getUid();
	}

	@Override
	public int hashCode() {
        // Equality and hash use only the id from getUid, so two friends with the same uid match
        // regardless of other fields; both methods need a non-null id.
        return getId().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
        if(!(obj instanceof FBFriendUser)) return false;
        FBFriendUser o = (FBFriendUser) obj;
		return getId().equals(o.getId());
	}

}
