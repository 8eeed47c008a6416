/*
 * Gson target for wrapped photos.getTags output; each element under items becomes a
 * VKGsonPhotoTagModel holding the tagged user's id.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * The tags of a photo, wrapped as {items: photos.getTags(...)}.
 */
public class VKGsonGetPhotoTagsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private ArrayList<VKGsonPhotoTagModel> mTags;

    public ArrayList<VKGsonPhotoTagModel> getTags() {
        // Null if items was absent.
        return mTags;
    }
}
