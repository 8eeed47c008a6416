/*
 * Describes one caller record from the offline caller-ID data and extends BaseDCResponse. Gson
 * fills the fields by reflection, and the private setters leave other code read-only access. The
 * location is a nested GeoSpace, and the networks list reuses the SocialNetwork type from the
 * online lookup response.
 */
package com.dormezo.web_services.caller_id.data_contract.response.offline_caller_id_record

import com.google.gson.annotations.SerializedName
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork
import com.dormezo.web_services.responses.BaseDCResponse

class OfflineCallerIdsRecord : BaseDCResponse() {

    @SerializedName("name")
    var contactName: String? = null
        private set

    @SerializedName("phone")
    var contactPhone: String? = null
        private set

    @SerializedName("picture")
    var contactPhotoUrl: String? = null
        private set

    @SerializedName("thumbnail")
    var contactPhotoThumbnailUrl: String? = null
        private set

    /**
     * False unless the JSON sets big_spammer to true.
     */
    @SerializedName("big_spammer")
    var isBigSpammer = false
        private set

    /**
     * Number of spam reports; stays 0 when the key is missing.
     */
    @SerializedName("spam")
    var numOfReportedAsSpam: Int = 0
        private set

    @SerializedName("geospace")
    var geoLocation: GeoSpace? = null
        private set

    /**
     * Null rather than empty when the JSON has no networks key.
     */
    @SerializedName("networks")
    var socialNetworks: List<SocialNetwork>? = null
        private set

    companion object {
        private const val serialVersionUID: Long = 5071963527720677098L
    }
}
