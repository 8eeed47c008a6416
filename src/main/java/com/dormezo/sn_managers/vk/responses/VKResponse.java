/*
 * Base for VK responses: it ties the parsed serializable result T to the VKRequest R that produced
 * it, uses VKRequestException as its error type, and marks itself as handled by VKRequestManager.
 */
package com.dormezo.sn_managers.vk.responses;

import com.dormezo.sn_managers.base.responses.SMResponse;
import com.dormezo.sn_managers.vk.exceptions.VKRequestException;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.requests.VKRequest;

import java.io.Serializable;

public class VKResponse<T extends Serializable,R extends VKRequest<?,?>> extends SMResponse<T, R,VKRequestException> implements VKRequestManager.VKManagedResponse {
    public VKResponse(R requestPerformed, T response) {
        super(requestPerformed, response);
    }
}
