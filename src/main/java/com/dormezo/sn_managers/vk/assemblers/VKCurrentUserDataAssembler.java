/*
 * Builds the signed-in user by running the parent's field mapping, then wrapping the resulting
 * VKUser in a VKCurrentUser through its copy constructor.
 */
package com.dormezo.sn_managers.vk.assemblers;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.vk.entities.VKCurrentUser;
import com.dormezo.sn_managers.vk.entities.VKUser;
import com.dormezo.sn_managers.vk.gson_models.VKGsonUserModel;

public class VKCurrentUserDataAssembler extends VKUserDataAssembler {

	public VKCurrentUserDataAssembler(VKGsonUserModel gsonUserModel, boolean isFriend) {
		super(gsonUserModel, isFriend);
	}

	@Override
	@NonNull public VKCurrentUser assemble() {
		VKUser user = super.assemble();
		// The copy constructor takes every field, so the intermediate VKUser can be dropped.
		return new VKCurrentUser(user);
	}
}
