/*
 * Gson model of a Graph list's paging object, holding the addresses of the next and previous pages
 * as strings; either one stays null when the JSON omits it.
 */
package com.dormezo.sn_managers.fb.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The "paging" part of a Graph list. */
public class FBGsonPagingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("next")
    private String next;

    @SerializedName("previous")
    private String previous;

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
