/*
 * Maps one VKGsonUserModel into a VKUser. It copies the id and names, converts the birth date
 * string with the inherited converter, copies the city and country titles, decodes the gender
 * code, drops image URLs that are known placeholder pictures, and keeps the occupation name only
 * for work entries. Anything null or filtered out stays at the VKUser default.
 */
package com.dormezo.sn_managers.vk.assemblers;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.assemblers.SMSNNetworkDataAssembler;
import com.dormezo.sn_managers.vk.entities.VKUser;
import com.dormezo.sn_managers.vk.gson_models.VKGsonIdTitleModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonOccupationModel;
import com.dormezo.sn_managers.vk.gson_models.VKGsonUserModel;

import java.util.HashSet;

public class VKUserDataAssembler extends SMSNNetworkDataAssembler<VKUser> {

	private static final HashSet<String> IMAGE_PLACEHOLDERS;

	static {
		IMAGE_PLACEHOLDERS = new HashSet<>();
		String[] array = new String[]{
				"vk.com/images/camera_b.gif",
				"vk.com/images/camera_50.png",
				"vk.com/images/camera_100.png",
				"vk.com/images/camera_200.png",
				"vk.com/images/camera_400.png",
				"vk.com/images/camera_400.gif",
				"vk.com/images/camera_100.gif",
				"vk.com/images/camera_50.gif",
				"vk.com/images/deactivated_400.png",
				"vk.com/images/deactivated_100.png",
				"vk.com/images/deactivated_400.gif",
				"vk.com/images/deactivated_100.gif",
				"vk.com/images/camera_a.gif",
				"vk.com/images/camera_c.gif",
				"vk.com/images/deactivated_c.gif",
				"vk.com/images/deactivated_a.gif",
				"vk.com/images/deactivated_50.gif",
				"vk.com/images/camera_400.png?ava=1",
				"vk.com/images/camera_100.png?ava=1",
				"vk.com/images/soviet_400.png",
				"vk.com/images/soviet_100.png",
				"vk.com/images/soviet_400.gif",
				"vk.com/images/soviet_100.gif",
		};

		for (String url : array) {
			IMAGE_PLACEHOLDERS.add("http://" + url);
			IMAGE_PLACEHOLDERS.add("https://" + url);
		}
	}

	private final VKGsonUserModel mGsonUserModel;
	private final boolean mIsFriend;

	public VKUserDataAssembler(VKGsonUserModel gsonUserModel, boolean isFriend) {
		mGsonUserModel = gsonUserModel;
		mIsFriend = isFriend;
	}

	/**
	 * Slash-separated day, month and four-digit year: 05/03/1990 fits this pattern, while 05/03
	 * fits only the partial one below.
	 */
	@Override
	public String getFullBirthdatePattern() {
		return "dd/MM/yyyy";
	}

	@Override
	public String getPartialBirthdatePattern() {
		return "dd/MM";
	}

	@Override
	@NonNull
	public VKUser assemble(){
		final VKUser user = new VKUser();
		user.setUid(Long.toString(mGsonUserModel.getId()));
		user.setBirthDate(convertStringToDate(mGsonUserModel.getBirthDate()));

		VKGsonIdTitleModel city = mGsonUserModel.getCity();
		if (city != null && city.getTitle() != null)
			user.setCityName(city.getTitle());

		VKGsonIdTitleModel country = mGsonUserModel.getCountry();
		if (country != null && country.getTitle() != null)
			user.setCountryName(country.getTitle());

		user.setFirstName(mGsonUserModel.getFirstName());
		user.setLastName(mGsonUserModel.getLastName());
		user.setFriend(mIsFriend);

		Integer gender = mGsonUserModel.getGenderCode();
		if (gender != null) {
			// Code 1 maps to FEMALE, 2 to MALE, and any other value, such as 0, to NOT_SPECIFIED.
			// A null code skips the switch entirely.
			switch (gender) {
				case 1:
					user.setGender(VKUser.VKGender.FEMALE);
					break;

				case 2:
					user.setGender(VKUser.VKGender.MALE);
					break;
				default:
					user.setGender(VKUser.VKGender.NOT_SPECIFIED);
					break;
			}
		}

		String smallImageUrl = mGsonUserModel.getSmallImageUrl();
		if (smallImageUrl != null && !IMAGE_PLACEHOLDERS.contains(smallImageUrl))
			user.setSmallImageUrl(smallImageUrl);

		String bigImageUrl = mGsonUserModel.getBigImageUrl();
		if (bigImageUrl != null && !IMAGE_PLACEHOLDERS.contains(bigImageUrl))
			user.setBigImageUrl(bigImageUrl);

		VKGsonOccupationModel occupationModel = mGsonUserModel.getOccupation();
		// Calling equals on the literal means a null type does not throw. Any type other than work
		// leaves the company null.
		if (occupationModel != null && "work".equals(occupationModel.getType()))
			user.setCompany(occupationModel.getName());

		return user;
	}
}
