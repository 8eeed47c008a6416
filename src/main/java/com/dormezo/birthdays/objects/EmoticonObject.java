package com.dormezo.birthdays.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Filled only by Gson deserialization. There is no setter, so the URL is null until then.
 */
public class EmoticonObject {

	@SerializedName("previewImage")
	private String mPreviewImageUrl;

	/**
	 * Returns the emoticon preview image url
	 */
	public String getPreviewImageUrl() {
		return mPreviewImageUrl;
	}
}
