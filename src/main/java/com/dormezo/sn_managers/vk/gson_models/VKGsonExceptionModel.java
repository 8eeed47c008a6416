/*
 * Gson reads a VK reply into this model to find its error object. getVKGsonError is null for
 * replies without one; otherwise the nested class exposes the numeric code and the message.
 */
package com.dormezo.sn_managers.vk.gson_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The error part of a VK reply: {error: {error_code, error_msg}}.
 */
public class VKGsonExceptionModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("error")
    private VKGsonError mVKGsonError;

    /** Null when the reply carries no error. */
    public VKGsonError getVKGsonError() {
        return mVKGsonError;
    }

    public static class VKGsonError implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * A reply without error_code leaves this primitive at 0.
         */
        @SerializedName("error_code")
        private int mErrorCode;
        @SerializedName("error_msg")
        private String mErrorMessage;

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }
    }
}
