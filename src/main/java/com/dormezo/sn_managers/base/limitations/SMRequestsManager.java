/*
 * Abstract executor for one request or a batch; unlike SMRequestPolicy, its methods return the
 * base SMResponse and SMBatchResponse types rather than type parameters.
 */
package com.dormezo.sn_managers.base.limitations;

import com.dormezo.sn_managers.base.requests.SMBatchRequest;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.base.responses.SMBatchResponse;
import com.dormezo.sn_managers.base.responses.SMResponse;

public abstract class SMRequestsManager<T extends SMRequest<?,?>, B extends SMBatchRequest<?>> {
    public abstract SMResponse executeAndWait(T request);
    public abstract SMBatchResponse executeBatchAndWait(B batch);
}
