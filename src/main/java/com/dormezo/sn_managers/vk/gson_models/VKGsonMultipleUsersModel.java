package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * A list of users under "items" (friends.get, or users.get wrapped as {items: ...}).
 */
public class VKGsonMultipleUsersModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("items")
    private ArrayList<VKGsonUserModel> mFriends;

    public ArrayList<VKGsonUserModel> getFriends() {
        return mFriends;
    }
}
