/*
 * Gson model that reads only the "from" object of a comment, so each comment in a photo's comment
 * list yields just its author's id and name.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One comment, read for its author. */
public class FBGsonFromModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("from")
    private FBGsonIdNameModel commentor;

    public FBGsonIdNameModel getCommentor() {
        return commentor;
    }
}
