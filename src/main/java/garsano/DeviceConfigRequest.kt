/*
 * Gson request body identifying a device by manufacturer, model and OS version, with the JSON keys
 * set through SerializedName.
 */
package garsano

import com.google.gson.annotations.SerializedName

data class DeviceConfigRequest(
    @SerializedName("manufacturer") val manufacturer: String,
    @SerializedName("model") val model: String,
    @SerializedName("os_version") val osVersion: Int) {

    override fun toString(): String {
        return "DCGetConfigsRequest(manufacturer=$manufacturer, model=$model, osVersion=$osVersion)"
    }
}
