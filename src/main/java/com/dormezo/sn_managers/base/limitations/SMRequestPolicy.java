/*
 * Abstract policy that executes one request or a batch and returns the typed response from the
 * call itself, with the four type parameters binding response, request, batch and batch response.
 */
package com.dormezo.sn_managers.base.limitations;

import com.dormezo.sn_managers.base.requests.SMBatchRequest;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.base.responses.SMBatchResponse;
import com.dormezo.sn_managers.base.responses.SMResponse;

public abstract class SMRequestPolicy<R extends SMResponse, M extends SMRequest, L extends SMBatchRequest, B extends SMBatchResponse> {
    public abstract R executeAndWait(M request);
    public abstract B executeBatchAndWait(L batch);
}
