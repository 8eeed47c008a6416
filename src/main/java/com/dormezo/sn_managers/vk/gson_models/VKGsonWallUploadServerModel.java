/*
 * Gson target for photos.getWallUploadServer, exposing only the address that the photo file is
 * sent to.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The upload address of photos.getWallUploadServer.
 */
public class VKGsonWallUploadServerModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("upload_url")
    private String mUploadUrl;

    public String getUploadUrl() {
        // Null if upload_url was absent.
        return mUploadUrl;
    }
}
