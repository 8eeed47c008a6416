package com.dormezo.sn_managers.vk.exceptions;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;

/**
 * A failed VK request: VK's error code (0 when the failure was not reported by VK) and message.
 */
public class VKRequestException extends SMRequestException {
    private static final long serialVersionUID = 1L;

    private final int mErrorCode;
    private final String mMessage;

    public VKRequestException(int errorCode, String message) {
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
