/*
 * Gson model of one status update: its id, the message, the last-updated time and the author as an
 * id/name reference.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One status of a user. */
public class FBGsonUserStatusModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("message")
    private String message;

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("updated_time")
    private String updatedTime;

    @SerializedName("from")
    private FBGsonIdNameModel from;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public FBGsonIdNameModel getFrom() {
        return from;
    }
}
