package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import java.util.ArrayList;

/**
 * Ids of the friends who use the app, wrapped as {appUsers: friends.getAppUsers()}.
 */
public class VKGsonAppUsersIdsModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("appUsers")
    private ArrayList<Long> mAppUsers;

    public ArrayList<Long> getAppUsers() {
        return mAppUsers;
    }
}
