/*
 * Gson target for LinkedIn's error body. The JSON keys "status" and "message" fill the two fields.
 * toString joins them, and LNRequestException returns that text as its message.
 */
package com.dormezo.sn_managers.ln.exceptions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The error body LinkedIn sends with an unsuccessful reply.
 */
public class LNError implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("status")
    private int mStatus;
    @SerializedName("message")
    private String mMessage;

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "LNError [status=" + mStatus + ", message=" + mMessage + "]";
    }
}
