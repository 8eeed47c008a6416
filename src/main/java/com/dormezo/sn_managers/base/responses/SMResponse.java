/*
 * Holds the outcome of one request: the request and data are fixed at construction, while the
 * error is attached later through setError and stays null until then. The fields are
 * package-private, so classes in this package can read them directly.
 */
package com.dormezo.sn_managers.base.responses;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;
import com.dormezo.sn_managers.base.requests.SMRequest;

import java.io.Serializable;

public abstract class SMResponse<T extends Serializable, R extends SMRequest<?, ?>, E extends SMRequestException> {
    final R mRequest;
    final T mData;
    E mError;

    public SMResponse(final R request, final T data) {
        mRequest = request;
        mData = data;
    }

    public T getData() {
        return mData;
    }

    public E getError() {
        return mError;
    }

    public R getRequest() {
        return mRequest;
    }

    public void setError(final E error) {
        mError = error;
    }
}
