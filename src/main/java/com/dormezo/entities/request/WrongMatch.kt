package com.dormezo.entities.request

import com.google.gson.annotations.SerializedName

/**
 * One wrong match sent to report_wrong_matches_by_phones: the contact's phones and the network
 * profile wrongly matched to it.
 */
class WrongMatch(
    @SerializedName("PHONES") val phones: List<String>,
    @SerializedName("SOCIAL_NETWORK_UID") val networkId: String?,
    @SerializedName("SOCIAL_NETWORK_TYPE") val networkType: String?,
    @SerializedName("WRONG_MATCH_TYPE") val wrongMatchType: String?
)
