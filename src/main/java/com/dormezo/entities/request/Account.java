/*
 * Holds a network type and an id, both final, which Gson writes under the JSON keys "type" and
 * "id".
 */
package com.dormezo.entities.request;

import com.google.gson.annotations.SerializedName;

/** One social-network account asked about in get_accounts. */
public class Account {
    @SerializedName("type")
    public final String socialNetworkType;

    @SerializedName("id")
    public final String id;

    public Account(String socialNetworkType, String id) {
        this.socialNetworkType = socialNetworkType;
        this.id = id;
    }
}
