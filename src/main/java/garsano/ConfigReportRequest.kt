/*
 * Gson request body that reports whether a feature setting's value works on a device, identified
 * by manufacturer, model and OS version.
 */
package garsano

import com.google.gson.annotations.SerializedName

data class ConfigReportRequest  (
    @SerializedName("feature") val configName: String,
    @SerializedName("value") val value: Int,
    @SerializedName("is_working") val isWorking: Boolean,
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("os_version") val osVersion: Int) {

    /**
     * Custom label, with fields listed in constructor order.
     */
    override fun toString(): String {
        return "DCReportConfigWithSuccessIndicatorRequest(configName=$configName, value=$value, isWorking=$isWorking, " +
                "manufacturer=$manufacturer, model=$model, osVersion=$osVersion)"
    }
}
