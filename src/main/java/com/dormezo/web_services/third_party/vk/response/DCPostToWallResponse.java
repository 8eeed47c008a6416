package com.dormezo.web_services.third_party.vk.response;

import com.google.gson.annotations.SerializedName;

/** Reply of a VK wall photo upload, passed on to photos.saveWallPhoto. */
public class DCPostToWallResponse {
    @SerializedName("server")
    private String server;
    @SerializedName("photo")
    private String photo;
    @SerializedName("hash")
    private String hash;

    public String getServer() {
        return server;
    }

    public String getPhoto() {
        return photo;
    }

    public String getHash() {
        return hash;
    }
}
