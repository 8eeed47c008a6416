/*
 * Gson fills mSocialNetworks from the "networks" key of the reply; error_code and
 * error_description come from BaseDCResponse.
 */
package com.dormezo.web_services.caller_id.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.caller_id.data_contract.response.get_caller_id_response.SocialNetwork;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

/** Reply of missed_caller_id: the networks of one phone. */
public class DCGetCallerIdNetworksResponse extends BaseDCResponse {
    private static final long serialVersionUID = 1L;

    @SerializedName("networks")
    private List<SocialNetwork> mSocialNetworks;

    /**
     * Null when the reply lacks "networks"; there is no empty-list default here.
     */
    public List<SocialNetwork> getSocialNetworks() {
        return mSocialNetworks;
    }
}
