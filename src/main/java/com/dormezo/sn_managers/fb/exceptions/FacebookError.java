/*
 * Maps numeric Facebook error codes to named constants; only code 190, INVALID_ACCESS_TOKEN, is
 * defined.
 */
package com.dormezo.sn_managers.fb.exceptions;

public enum FacebookError {
    INVALID_ACCESS_TOKEN(190);

    private int mErrorCode;

    FacebookError(int facebookErrorCode) {
        mErrorCode = facebookErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Linear scan over the constants; a code with no constant, such as 100, returns null, so
     * callers must check the result.
     */
    public static FacebookError getErrorByErrorCode(int code){
        for (FacebookError facebookError : FacebookError.values()) {
            if(facebookError.mErrorCode == code){
                return facebookError;
            }
        }

        return null;
    }
}
