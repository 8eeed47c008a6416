package com.dormezo.sn_managers.ig.exceptions;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;

/**
 * A failed Instagram request: the meta code of the reply (0 when there was none) and its message.
 */
public class IGRequestException extends SMRequestException {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;
    private final String mMessage;

    public IGRequestException(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
