/*
 * Final, serializable batch response that binds SMBatchResponse to Serializable results, SMRequest
 * requests and SMRequestException errors, and declares nothing beyond its serialVersionUID.
 */
package com.dormezo.sn_managers.fb.responses;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;
import com.dormezo.sn_managers.base.requests.SMRequest;
import com.dormezo.sn_managers.base.responses.SMBatchResponse;

import java.io.Serializable;

public final class FBBatchResponse extends SMBatchResponse<Serializable, SMRequest<Serializable, ?>, SMRequestException> implements Serializable {

	private static final long serialVersionUID = 1L;

}
