/*
 * Gson model of one profile position: a title plus a nested Company that holds only the name. A
 * key missing from the JSON leaves its field null.
 */
package com.dormezo.sn_managers.ln.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One entry of a LinkedIn profile's "positions". */
public class LNGsonPositionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    private String mTitle;
    @SerializedName("company")
    private Company mCompany;

    public String getTitle() {
        return mTitle;
    }

    public Company getCompany() {
        return mCompany;
    }

    /**
     * Maps the "company" object. It is Serializable so a parsed profile, positions included, can
     * be serialized whole.
     */
    public static class Company implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("name")
        private String mName;

        public String getName() {
            return mName;
        }
    }
}
