package com.dormezo.sn_managers.ln.exceptions;

import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;

/**
 * A failed LinkedIn request, carrying the parsed error body (null when the body was not JSON).
 */
public class LNRequestException extends SMRequestException {
    private static final long serialVersionUID = 1L;

    @Nullable
    private final LNError mError;

    public LNRequestException(@Nullable LNError error) {
        mError = error;
    }

    @Nullable
    public LNError getError() {
        return mError;
    }

    @Override
    public String getMessage() {
        return mError == null ? null : mError.toString();
    }
}
