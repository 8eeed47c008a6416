/*
 * Gson model of a user's cover object: its id, and the picture address read from the JSON key
 * "source" into coverImageUrl. FBGsonUserModel holds it in its coverImage field.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A user's "cover" field. */
public class FBGsonCoverImage implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("source")
    private String coverImageUrl;

    public String getId() {
        return id;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }
}
