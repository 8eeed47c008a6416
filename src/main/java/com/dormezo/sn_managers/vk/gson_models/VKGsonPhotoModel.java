/*
 * Gson target for one photo from photos.getAll, keeping only its id, owner id and date.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo of photos.getAll.
 */
public class VKGsonPhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed fields stay null, not 0, when VK omits the key, so callers must check for null before
     * unboxing.
     */
    @SerializedName("id")
    private Long mId;
    @SerializedName("owner_id")
    private Long mOwnerId;
    /** Unix time in seconds. */
    @SerializedName("date")
    private Long mDate;

    public Long getId() {
        return mId;
    }

    public Long getOwnerId() {
        return mOwnerId;
    }

    public Long getDate() {
        return mDate;
    }
}
