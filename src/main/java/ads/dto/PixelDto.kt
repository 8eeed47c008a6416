/*
 * Describes a tracking pixel event for Gson; eventData is typed Any, so its JSON shape depends on
 * whatever runtime object is assigned.
 */
package ads.dto

import com.google.gson.annotations.SerializedName

data class PixelDto(
	@SerializedName("domainName")
	var domainName: String? = null,
	@SerializedName("page_url")
	var pageUrl: String? = null,
	@SerializedName("tagName")
	var tagName: String? = null,
	@SerializedName("event")
	var event: String? = null,
	@SerializedName("eventData")
	var eventData: Any? = null,
	@SerializedName("uid")
	var uid: String? = null,
)
