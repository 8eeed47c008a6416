/*
 * Gson target for the envelope shared by Instagram API replies. The "meta" object carries the
 * status code and error text, and the "pagination" object carries the next cursor and next URL.
 */
package com.dormezo.sn_managers.ig.gson_models;

import com.google.gson.annotations.SerializedName;
import com.dormezo.sn_managers.ig.exceptions.IGErrorCode;

import java.io.Serializable;

public class IGGsonBaseModel implements Serializable{

    private static final long serialVersionUID = -208784743795124388L;
    @SerializedName("pagination")
    private Pagination mPaginaton;
    @SerializedName("meta")
    private Meta mMeta;

    /**
     * These getters read mMeta with no null check, so they throw NullPointerException when the
     * body has no "meta" object, and the pagination getters do the same when there is no
     * "pagination".
     */
    public int getCode() {
        return mMeta.mCode;
    }

    public String getErrorMessage() {
        return mMeta.mErrorMessage;
    }

    public String getErrorType() {
        return mMeta.mErrorType;
    }

    public String getNextCursor() {
        return mPaginaton.mNextCursor;
    }

    public String getNextUrl() {
        return mPaginaton.mNextUrl;
    }

    public boolean isSuccess() {
        // True only when the meta code equals the status of IGErrorCode.SUCCESS.
        return mMeta.mCode == IGErrorCode.SUCCESS.getStatus();
    }

    protected static class Meta implements Serializable {
        @SerializedName("code")
        private int mCode;
        @SerializedName("error_type")
        private String mErrorType;
        @SerializedName("error_message")
        private String mErrorMessage;
    }

    private static class Pagination implements Serializable {
        @SerializedName("next_url")
        private String mNextUrl;
        @SerializedName("next_cursor")
        private String mNextCursor;
    }
}
