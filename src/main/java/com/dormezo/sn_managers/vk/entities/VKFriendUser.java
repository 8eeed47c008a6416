/*
 * Friend entry that copies a VKUser and adds an app-user flag, which stays false until setAppUser
 * is called. getId exposes the uid for the friend interface, and toString appends the flag to the
 * parent's text.
 */
package com.dormezo.sn_managers.vk.entities;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.entities.ISMSNFriendUser;

public class VKFriendUser extends VKUser implements ISMSNFriendUser {

	private static final long serialVersionUID = 1L;
	private boolean mAppUser;

	public VKFriendUser(@NonNull VKUser user) {
		super(user);
	}

	public boolean isAppUser() {
		return mAppUser;
	}

	public void setAppUser(boolean appUser) {
		mAppUser = appUser;
	}

	@Override
	public String getId() {
		return super.getUid();
	}

	@Override
	@NonNull
	public String toString() {
		return super.toString() + " VKFriendUser [mAppUser=" + mAppUser + "]";
	}
}
