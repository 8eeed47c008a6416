/*
 * Gson target for a wall.get reply; each element under items becomes a VKGsonPostModel.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * The posts of wall.get.
 */
public class VKGsonGetAllPostsForUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private ArrayList<VKGsonPostModel> mPosts;

    public ArrayList<VKGsonPostModel> getPosts() {
        // Null when the reply has no items key.
        return mPosts;
    }
}
