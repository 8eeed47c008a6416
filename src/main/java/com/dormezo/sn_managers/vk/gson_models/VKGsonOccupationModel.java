package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's occupation: type is "work", "school" or "university"; name is the place.
 */
public class VKGsonOccupationModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("type")
    private String mType;
    @SerializedName("name")
    private String mName;

    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }
}
