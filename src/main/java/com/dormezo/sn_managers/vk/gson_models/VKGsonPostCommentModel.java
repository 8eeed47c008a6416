/*
 * Gson target for one comment from wall.getComments, keeping only the author's id.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A comment of wall.getComments.
 */
public class VKGsonPostCommentModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a missing from_id reads as 0.
     */
    @SerializedName("from_id")
    private long mFromId;

    public long getFromId() {
        return mFromId;
    }
}
