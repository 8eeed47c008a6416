package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A tag on a photo (photos.getTags): the tagged user.
 */
public class VKGsonPhotoTagModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    private long mUid;

    public long getUid() {
        return mUid;
    }
}
