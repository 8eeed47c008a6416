package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * Ids of the friends who liked an item (likes.getList with friends_only).
 */
public class VKGsonGetLikersIdsForItemModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private ArrayList<Long> mFriendsLikers;

    public ArrayList<Long> getFriendsLikers() {
        return mFriendsLikers;
    }
}
