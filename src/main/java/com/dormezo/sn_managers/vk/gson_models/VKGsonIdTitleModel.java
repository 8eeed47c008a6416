package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An {id, title} object, such as a user's city or country.
 */
public class VKGsonIdTitleModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    private String mTitle;

    public String getTitle() {
        return mTitle;
    }
}
