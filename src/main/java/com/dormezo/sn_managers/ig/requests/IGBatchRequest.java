/*
 * Declares a batch request that holds IGRequest items and can be passed to IGRequestManager
 * through its managed-request interface; each of its three overrides, execute, addRequest and
 * executeAndWait, throws NotImplementedException, so this class builds and sends no batch.
 */
package com.dormezo.sn_managers.ig.requests;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.requests.SMBatchRequest;
import com.dormezo.sn_managers.ig.limitations.IGRequestManager;
import com.dormezo.sn_managers.ig.responses.IGBatchResponse;

import org.apache.commons.lang3.NotImplementedException;

public class IGBatchRequest extends SMBatchRequest<IGRequest> implements IGRequestManager.IGManagedRequest {

    @Override
    public IGRequestManager.IGManagedResponse execute() {
        throw new NotImplementedException("Not implemented");
    }

    @NonNull
    @Override
    public IGBatchRequest addRequest(@NonNull IGRequest request) {
        throw new NotImplementedException("Not implemented");
    }

    @Override
    @NonNull
    public IGBatchResponse executeAndWait() {
        throw new NotImplementedException("Not implemented");
    }
}
