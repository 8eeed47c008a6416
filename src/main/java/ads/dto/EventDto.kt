/*
 * Holds one event parsed by Gson; every field is a mutable nullable that defaults to null.
 */
package ads.dto

import com.google.gson.annotations.SerializedName

data class EventDto(
	@SerializedName("offset")
	var offset: Int? = null,
	@SerializedName("partner")
	var partner: String? = null,
	@SerializedName("cpm")
	var cpm: Double? = null,
	@SerializedName("type")
	var type: String? = null,
)
