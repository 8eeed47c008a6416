/*
 * Turns a friends response and an app-users id response into a list of VKFriendUser, in the
 * friends' order. The constructor indexes the app-user ids once. assemble then maps each friend
 * with VKUserDataAssembler and does one map lookup per friend to set its app-user flag.
 */
package com.dormezo.sn_managers.vk.assemblers;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.assemblers.SMSNNetworkDataAssembler;
import com.dormezo.sn_managers.vk.entities.VKFriendUser;
import com.dormezo.sn_managers.vk.gson_models.VKGsonAppUsersIdsModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonMultipleUsersModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonUserModel;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetAppUsersFriendsIds;
import com.dormezo.sn_managers.vk.responses.custom.VKResponseGetFriends;

import java.util.ArrayList;
import java.util.HashMap;

public class VKFriendUserDataAssembler extends SMSNNetworkDataAssembler<ArrayList<VKFriendUser>> {

	private final VKResponseGetFriends mFriendsResponse;
	/**
	 * Keys are decimal id strings, the same form VKUserDataAssembler writes into uid, so lookups
	 * match. Duplicate ids overwrite the same key, and friends with no key keep the flag false.
	 */
	private final HashMap<String, Boolean> mAppUsersHash;

	public VKFriendUserDataAssembler(@NonNull VKResponseGetFriends friendsResponse, @NonNull VKResponseGetAppUsersFriendsIds appUsersResponse) {
		mFriendsResponse = friendsResponse;

		mAppUsersHash = new HashMap<>();
		// The cast requires getData() to hold a VKGsonAppUsersIdsModel; any other type throws
		// ClassCastException.
		for(Long vkApplicationUserId:((VKGsonAppUsersIdsModel) appUsersResponse.getData()).getAppUsers())
			mAppUsersHash.put(Long.toString(vkApplicationUserId), true);
	}

	@Override
	@NonNull
	public ArrayList<VKFriendUser> assemble() {
		ArrayList<VKFriendUser> friends = new ArrayList<>();

		for(VKGsonUserModel vkGsonUserModel:((VKGsonMultipleUsersModel) mFriendsResponse.getData()).getFriends()){
			VKUserDataAssembler vkUserDataAssembler = new VKUserDataAssembler(vkGsonUserModel, true);

			VKFriendUser vkFriendUser = new VKFriendUser(vkUserDataAssembler.assemble());
			if(mAppUsersHash.get(vkFriendUser.getUid()) != null)
				vkFriendUser.setAppUser(true);

			friends.add(vkFriendUser);
		}

		return friends;
	}

}
