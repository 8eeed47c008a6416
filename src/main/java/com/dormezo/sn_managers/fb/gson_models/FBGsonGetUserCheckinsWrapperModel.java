/*
 * Gson model of one page of a user's check-ins: the check-ins on that page in data, each an
 * FBGsonUserCheckinModel, and the next and previous page addresses in paging.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.io.Serializable;

/** A page of /{uid}/checkins. */
public class FBGsonGetUserCheckinsWrapperModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private ArrayList<FBGsonUserCheckinModel> data;

    @SerializedName("paging")
    private FBGsonPagingModel paging;

    public ArrayList<FBGsonUserCheckinModel> getData() {
        return data;
    }

    public FBGsonPagingModel getPaging() {
        return paging;
    }
}
