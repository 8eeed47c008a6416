package com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import kotlin.jvm.JvmField
import socialprofile.SocialNetworkTypeBase
import socialprofile.SocialNetworkWebpageDetails

class SocialNetwork : SocialNetworkWebpageDetails, Serializable {

    @SerializedName("sn_type")
    @JvmField
    var socialNetworkType: String? = null

    @SerializedName("sn_id")
    @JvmField
    var socialNetworkId: String? = null

    /**
     * The JSON key "version" lands in idType, which getAPILevel() returns, so it is not a profile
     * version.
     */
    @SerializedName("version")
    @JvmField
    var idType: Int = 0

    @SerializedName("first_name")
    @JvmField
    var firstName: String? = null

    @SerializedName("last_name")
    @JvmField
    var lastName: String? = null

    @SerializedName("middle_name")
    @JvmField
    var middleName: String? = null

    @SerializedName("thumbnail")
    @JvmField
    var thumbnail: String? = null

    @SerializedName("profile_url")
    @JvmField
    var profileUrl: String? = null

    @SerializedName("username")
    @JvmField
    var userName: String? = null

    // Methods
    // -----------------------------------------------------------------------------------------
    override fun getAPILevel(): Int {
        return idType
    }

    override fun getFirstName(): String? {
        return firstName
    }

    override fun getLastName(): String? {
        return lastName
    }

    override fun getMiddleName(): String? {
        return middleName
    }

    override fun getSmallImageUrl(): String? {
        return thumbnail
    }

    override fun getSocialNetworkId(): String? {
        return socialNetworkId
    }

    override fun getSocialNetworkProfileUrl(): String? {
        return profileUrl
    }

    override fun getSocialNetworkTypeStr(): String? {
        return socialNetworkType
    }

    override fun getSocialNetworkUserName(): String? {
        return userName
    }

    /**
     * Always true: every entry from this response counts as a profile.
     */
    override fun isProfile(): Boolean {
        return true
    }

    override fun toString(): String {
        // Display name is looked up from the raw type string, which may be null.
        return "$socialNetworkType $socialNetworkId ${SocialNetworkTypeBase.getDisplayName(socialNetworkType)}"
    }

    companion object {
        private const val serialVersionUID: Long = -3713075135715325814L
    }
}
