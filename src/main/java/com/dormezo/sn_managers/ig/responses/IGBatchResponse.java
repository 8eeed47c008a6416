package com.dormezo.sn_managers.ig.responses;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.base.responses.SMBatchResponse;
import com.dormezo.sn_managers.ig.limitations.IGRequestManager;

import java.io.Serializable;

/** Batch response type of the Instagram request manager (batches are not supported there). */
public final class IGBatchResponse extends SMBatchResponse<Serializable, SMRequest<Serializable, ?>, SMRequestException>
        implements IGRequestManager.IGManagedResponse {

    private static final long serialVersionUID = 1L;
}
