/*
 * Gson model of the smallest Graph reference, an id plus a display name; used for authors, places,
 * tagged users, likers and comment authors across these models.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A Graph object reference: id and name. */
public class FBGsonIdNameModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
