package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An object known by its id: a saved photo ("id") or a new wall post ("post_id").
 */
public class VKGsonSingleIdModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "id", alternate = {"post_id"})
    private long mId;

    public long getId() {
        return mId;
    }
}
