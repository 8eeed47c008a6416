/*
 * Adapts SMRequestPolicy to VK by forwarding single requests and batches to the shared
 * VKRequestManager singleton; it holds no state of its own.
 */
package com.dormezo.sn_managers.vk.limitations.policies;

import com.dormezo.sn_managers.base.limitations.SMRequestPolicy;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.requests.VKBatchRequest;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.VKBatchResponse;
import com.dormezo.sn_managers.vk.responses.VKResponse;

/** Runs VK requests and batches through the rate-limited VKRequestManager. */
public class VKBatchRequestPolicy extends SMRequestPolicy<VKResponse, VKRequest, VKBatchRequest, VKBatchResponse> {

    @Override
    public VKResponse executeAndWait(VKRequest request) {
        // Every policy instance goes through the same VKRequestManager.INSTANCE, so their calls
        // share one manager.
        return VKRequestManager.INSTANCE.executeAndWait(request);
    }

    @Override
    public VKBatchResponse executeBatchAndWait(VKBatchRequest batch) {
        return VKRequestManager.INSTANCE.executeBatchAndWait(batch);
    }
}
