/*
 * Holds one ad unit entry parsed by Gson; only adUrl is var, so it can be reassigned after
 * parsing.
 */
package ads.dto

import com.google.gson.annotations.SerializedName

data class AdUnitsItem(
	@SerializedName("partner")
	val partner: String? = null,
	@SerializedName("ad_url")
    var adUrl: String? = null,
	@SerializedName("app_id")
	val appId: String? = null
)
