/*
 * Gson model of one page of a user's statuses: the statuses on that page in data, each an
 * FBGsonUserStatusModel, and the next and previous page addresses in paging.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.io.Serializable;

/** A page of /{uid}/statuses. */
public class FBGsonUserGetStatusesWrapperModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private ArrayList<FBGsonUserStatusModel> data;

    @SerializedName("paging")
    private FBGsonPagingModel paging;

    public ArrayList<FBGsonUserStatusModel> getData() {
        return data;
    }

    public FBGsonPagingModel getPaging() {
        return paging;
    }
}
