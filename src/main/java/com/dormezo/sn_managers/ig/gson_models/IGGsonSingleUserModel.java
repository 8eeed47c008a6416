/*
 * Gson model of an Instagram reply whose data is a single user, added on top of the fields of the
 * base reply model.
 */
package com.dormezo.sn_managers.ig.gson_models;

import com.google.gson.annotations.SerializedName;

/** A reply whose "data" is one user. */
public class IGGsonSingleUserModel extends IGGsonBaseModel {

    private static final long serialVersionUID = 1L;
    @SerializedName("data")
    private IGGsonUserModel mUser;

    public IGGsonUserModel getUser() {
        return mUser;
    }
}
