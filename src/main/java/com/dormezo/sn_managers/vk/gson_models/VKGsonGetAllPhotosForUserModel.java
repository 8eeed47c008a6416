/*
 * Gson target for a photos.getAll reply, exposing the list under items as VKGsonPhotoModel
 * entries.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * The photos of photos.getAll.
 */
public class VKGsonGetAllPhotosForUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private ArrayList<VKGsonPhotoModel> mPhotos;

    public ArrayList<VKGsonPhotoModel> getPhotos() {
        // Null when the reply has no items key.
        return mPhotos;
    }
}
