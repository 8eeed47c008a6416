/*
 * Gson model of one check-in: its id, the message text, the creation time and two id/name
 * references, one for who posted it and one for the place.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One check-in of a user. */
public class FBGsonUserCheckinModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("created_time")
    private String createdTime;

    @SerializedName("from")
    private FBGsonIdNameModel from;

    @SerializedName("place")
    private FBGsonIdNameModel place;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public FBGsonIdNameModel getFrom() {
        return from;
    }

    public FBGsonIdNameModel getPlace() {
        return place;
    }
}
