/*
 * Pairs a VKRequestGetAllPhotosForUser with the photos model parsed from its reply; the
 * constructor passes both unchanged to the VKResponse base.
 */
package com.dormezo.sn_managers.vk.responses.custom;

import com.dormezo.sn_managers.vk.gson_models.VKGsonGetAllPhotosForUserModel;
import com.dormezo.sn_managers.vk.requests.custom.VKRequestGetAllPhotosForUser;
import com.dormezo.sn_managers.vk.responses.VKResponse;

public class VKResponseGetAllPhotosForUser extends VKResponse<VKGsonGetAllPhotosForUserModel, VKRequestGetAllPhotosForUser>{

	public VKResponseGetAllPhotosForUser(VKRequestGetAllPhotosForUser requestPerformed, VKGsonGetAllPhotosForUserModel response) {
		super(requestPerformed, response);
	}
	
}
