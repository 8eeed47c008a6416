package com.dormezo.sn_managers.ig.gson_models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A reply whose "data" is a page of users. */
public class IGGsonMultipleUsersModel extends IGGsonBaseModel {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private ArrayList<IGGsonUserModel> mUsers;

    public ArrayList<IGGsonUserModel> getUsers() {
        return mUsers;
    }
}
