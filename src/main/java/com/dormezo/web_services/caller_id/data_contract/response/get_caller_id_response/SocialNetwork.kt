/*
 * Maps one social-network entry of a caller-ID response from JSON and exposes it through the
 * SocialNetworkWebpageDetails interface. Gson writes the annotated fields, and the overriding
 * getters return those parsed values unchanged under the interface's names.
 */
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
    override var socialNetworkId: String? = null

    /**
     * The JSON key "version" lands here, and APILevel returns it unchanged; it stays 0 when the
     * key is missing.
     */
    @SerializedName("version")
    @JvmField
    var idType: Int = 0

    @SerializedName("first_name")
    override var firstName: String? = null

    @SerializedName("last_name")
    override var lastName: String? = null

    @SerializedName("middle_name")
    override var middleName: String? = null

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
    override val APILevel: Int get() {
        return idType
    }

    override val smallImageUrl: String? get() {
        return thumbnail
    }

    override val socialNetworkProfileUrl: String? get() {
        return profileUrl
    }

    override val socialNetworkTypeStr: String? get() {
        return socialNetworkType
    }

    override val socialNetworkUserName: String? get() {
        return userName
    }

    /**
     * Returns true for every instance of this class.
     */
    override val isProfile: Boolean get() {
        return true
    }

    /**
     * Prints type, id and the display name from SocialNetworkTypeBase.getDisplayName for the type;
     * a null type or id appears as the text "null".
     */
    override fun toString(): String {
        return "$socialNetworkType $socialNetworkId ${SocialNetworkTypeBase.getDisplayName(socialNetworkType)}"
    }

    companion object {
        private const val serialVersionUID: Long = -3713075135715325814L
    }
}
