/*
 * Gson maps a tag configuration response onto this class using the JSON keys in each
 * SerializedName, with adunits holding nested ad unit entries. Every field is an immutable
 * nullable defaulting to null, so a key missing from the JSON leaves null. Flags such as allowed
 * and gdprCheck are kept as strings rather than booleans.
 */
package ads.dto

import com.google.gson.annotations.SerializedName

data class GetTagConfigDto(

	@SerializedName("reason")
	val reason: String? = null,

	@SerializedName("country")
	val country: String? = null,

	@SerializedName("r")
	val r: String? = null,

	@SerializedName("city")
	val city: String? = null,

	@SerializedName("allowed")
	val allowed: String? = null,

	@SerializedName("tagType")
	val tagType: String? = null,

	@SerializedName("adunits")
	val adunits: List<AdUnitsItem?>? = null,

	@SerializedName("gdpr_check")
	val gdprCheck: String? = null,

	@SerializedName("state")
	val state: String? = null,

	@SerializedName("ip_address")
	val ipAddress: String? = null,

	@SerializedName("package_id")
	val packageId: String? = null,

	@SerializedName("media_file")
	val mediaFile: String? = null,

	@SerializedName("platform")
	val platform: String? = null
)
