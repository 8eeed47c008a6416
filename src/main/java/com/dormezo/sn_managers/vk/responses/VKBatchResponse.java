/*
 * Marks a batch response as serializable and as a response that VKRequestManager handles. Its
 * results are serializable, its requests are SMRequests and its errors are SMRequestException.
 */
package com.dormezo.sn_managers.vk.responses;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.base.responses.SMBatchResponse;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;

import java.io.Serializable;

public class VKBatchResponse extends SMBatchResponse<Serializable, SMRequest<Serializable, ?>, SMRequestException> implements Serializable, VKRequestManager.VKManagedResponse {
    private static final long serialVersionUID = 1L;
}
