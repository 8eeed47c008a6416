/*
 * Gson model of one page of the friends list: the users on that page in data, each an
 * FBGsonUserModel, and the next and previous page addresses in paging.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.io.Serializable;

/** A page of /me/friends. */
public class FBGsonGetFriendsResponseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private ArrayList<FBGsonUserModel> data;

    @SerializedName("paging")
    private FBGsonPagingModel paging;

    public ArrayList<FBGsonUserModel> getData() {
        return data;
    }

    public FBGsonPagingModel getPaging() {
        return paging;
    }
}
