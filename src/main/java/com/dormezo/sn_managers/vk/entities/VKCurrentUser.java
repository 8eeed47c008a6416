/*
 * Presents a VKUser as the signed-in profile for the shared current-user interface. The id comes
 * from the uid, the network type is VK and isProfile is true. Username, middle name, profile URL
 * and emails are null, and the API level is 0. All other data comes from the VKUser copy made in
 * the constructor.
 */
package com.dormezo.sn_managers.vk.entities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.base.entities.ISMSNCurrentUser;

import java.util.ArrayList;

public class VKCurrentUser extends VKUser implements ISMSNCurrentUser {

	private static final long serialVersionUID = 1L;

	public VKCurrentUser(@NonNull VKUser user) {
		super(user);
	}

	@Override
	public String getSocialNetworkTypeStr() {
		return SocialNetworkType.VK.getSocialNetworkTypeStr();
	}

	@Override
	public String getSocialNetworkUserName() {
		return null;
	}

	@Override
	public int getAPILevel() {
		return 0;
	}

	@Override
	public String getSocialNetworkId() {
		return getUid();
	}

	@Override
	public String getMiddleName() {
		return null;
	}

	@Override
	public String getSocialNetworkProfileUrl() {
		return null;
	}

	@Nullable
	@Override
	public ArrayList<String> getEmails() {
		return null;
	}

	@Override
	public boolean isProfile() {
		return true;
	}
}
