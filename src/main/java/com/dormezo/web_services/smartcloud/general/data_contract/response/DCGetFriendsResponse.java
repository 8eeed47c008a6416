/*
 * Reply to the friends request. The "data" array groups friends by network, pairing a type string
 * with its list of synced entries. getData returns null when the key is absent.
 */
package com.dormezo.web_services.smartcloud.general.data_contract.response;

import com.google.gson.annotations.SerializedName;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.util.List;

import app.sync.model.SyncNetwork;

public class DCGetFriendsResponse extends BaseDCResponse {
    private static final long serialVersionUID = -1730147530786080918L;
    @SerializedName("data")
    private List<DCFriendsForNetwork> mData;

    public List<DCFriendsForNetwork> getData() {
        return mData;
    }

    public static class DCFriendsForNetwork {
        @SerializedName("type")
        public String type;
        @SerializedName("friends")
        public List<SyncNetwork> friends;
    }
}
