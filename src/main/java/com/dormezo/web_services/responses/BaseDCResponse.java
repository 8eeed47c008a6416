/*
 * Gson maps error_code and error_description onto private fields that subclasses inherit;
 * isSuccess tests only the code, so a nonzero code with a null description still counts as
 * failure.
 */
package com.dormezo.web_services.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Common part of every server reply. A reply without error_code keeps 0, which counts as success.
 */
public class BaseDCResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("error_code")
    private int mErrorCode;

    @SerializedName("error_description")
    private String mErrorDescription;

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public boolean isSuccess() {
        return mErrorCode == 0;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, e.g. DCTimeResponse with code 0 and no description prints
        // DCTimeResponse(errorCode:0 errorDescription:null).
        return getClass().getSimpleName() + "(errorCode:" + mErrorCode + " errorDescription:" + mErrorDescription + ")";
    }
}
