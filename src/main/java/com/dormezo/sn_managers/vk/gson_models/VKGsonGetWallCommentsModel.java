/*
 * Gson target for a wall.getComments reply; each element under items becomes a
 * VKGsonPostCommentModel carrying only the commenter's id.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * The comments of wall.getComments.
 */
public class VKGsonGetWallCommentsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private ArrayList<VKGsonPostCommentModel> mComments;

    public ArrayList<VKGsonPostCommentModel> getComments() {
        // Null if items was absent.
        return mComments;
    }
}
