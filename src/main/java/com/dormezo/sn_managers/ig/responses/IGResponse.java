/*
 * Types an Instagram reply by its model T and its request R. It fixes the shared response base's
 * error type to IGRequestException and lets IGRequestManager handle the reply as a managed
 * response.
 */
package com.dormezo.sn_managers.ig.responses;

import com.dormezo.sn_managers.base.responses.SMResponse;
import com.dormezo.sn_managers.ig.exceptions.IGRequestException;
import com.dormezo.sn_managers.ig.limitations.IGRequestManager;
import com.dormezo.sn_managers.ig.requests.IGRequest;

import java.io.Serializable;

/** An Instagram request's parsed model, or the error it failed with. */
public abstract class IGResponse<T extends Serializable, R extends IGRequest<?, ?>> extends SMResponse<T, R, IGRequestException>
        implements IGRequestManager.IGManagedResponse {

    public IGResponse(final R request, final T data) {
        super(request, data);
    }
}
