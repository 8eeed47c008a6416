/*
 * Wraps the error object the Facebook SDK reported for a failed Graph request; getError exposes
 * it, and getMessage passes on that error's message text.
 */
package com.dormezo.sn_managers.fb.exceptions;

import com.facebook.FacebookRequestError;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;

/**
 * A failed Graph request, wrapping the error the Facebook SDK reported.
 */
public class FBRequestException extends SMRequestException {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is lost when the exception is serialized, and getMessage then returns null.
     */
    private final transient FacebookRequestError mError;

    public FBRequestException(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String getMessage() {
        return mError == null ? null : mError.getErrorMessage();
    }
}
