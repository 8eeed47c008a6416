package config

import com.google.gson.annotations.SerializedName

/**
 * Recording configs sent by the config server: each entry names a setting (first), its status
 * and its value (a JSON number arrives as Double).
 */
data class ConfigResponse(
    @SerializedName("configs") val configs: List<Config>
) {
    data class Config(
        @SerializedName("key") val first: String,
        @SerializedName("status") val status: String?,
        @SerializedName("value") val value: Any?
    )
}
