package com.dormezo.sn_managers.fb.responses;

import com.dormezo.sn_managers.base.responses.SMResponse;
import com.dormezo.sn_managers.fb.exceptions.FBRequestException;
import com.dormezo.sn_managers.fb.requests.FBRequest;

import java.io.Serializable;

/** A Graph request's parsed model, or the error it failed with. */
public abstract class FBResponse<T extends Serializable, R extends FBRequest<?, ?>> extends SMResponse<T, R, FBRequestException> {

    public FBResponse(final R request, final T data) {
        super(request, data);
    }
}
