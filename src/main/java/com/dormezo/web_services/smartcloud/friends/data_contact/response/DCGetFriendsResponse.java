/*
 * Response for the birthdays lookup, adding the list read from the JSON data field to the base
 * response fields.
 */
package com.dormezo.web_services.smartcloud.friends.data_contact.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.birthdays.objects.BirthdayObject;
import com.dormezo.network.responses.BaseResponse;

import java.util.List;

public class DCGetFriendsResponse extends BaseResponse {
	@SerializedName("data")
	private List<BirthdayObject> mBirthdays;

	public List<BirthdayObject> getBirthdays() {
		return mBirthdays;
	}

}
