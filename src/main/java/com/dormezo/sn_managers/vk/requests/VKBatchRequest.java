/*
 * Bundles several VKRequest objects into one call and splits the reply back into one response per
 * request. executeAndWait has prepareBatchCode build a JSON-like array text in which element i is
 * keyed "request<i>", and sendRequest posts it through the VK request executor and takes the
 * "response" array. Each element is then parsed by the request at the same index. Because the
 * pairing is by index, the order of mRequestList must match the order of the reply. execute, used
 * by VKRequestManager, delegates to executeAndWait.
 */
package com.dormezo.sn_managers.vk.requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringUtils2;

import com.github.scribejava.core.model.Response;
import com.dormezo.sn_managers.base.requests.SMBatchRequest;
import com.dormezo.sn_managers.vk.VKManager;
import com.dormezo.sn_managers.vk.limitations.VKRequestManager;
import com.dormezo.sn_managers.vk.responses.VKBatchResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class VKBatchRequest extends SMBatchRequest<VKRequest> implements VKRequestManager.VKManagedRequest {
    @NonNull
    private final List<VKRequest> mRequestList;

    public VKBatchRequest() {
        mRequestList = new ArrayList<>();
    }

    /**
     * The given list is stored as is, not copied, so addRequest also adds to the caller's list.
     */
    public VKBatchRequest(@NonNull List<VKRequest> requestList) {
        mRequestList = requestList;
    }

    private JSONArray prepareBatchCode() {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < mRequestList.size(); i++) {
            // With two requests whose codes are A and B, the final text is
            // [{"request0":A},{"request1":B}]. An empty list gives "[]".
            String batchCode = "{\"request" + i + "\":" + mRequestList.get(i).getCode() + "}";
            codes.add(batchCode);
        }

        return sendRequest("[" + StringUtils.join(codes, ",") + "]");
    }

    @Nullable
    private JSONArray sendRequest(@NonNull String requestString) {
        try {
            Response response = VKManager.INSTANCE.getVKManagerLoginHelper().getVKRequestExecutor().sendRequest(requestString);

            // A null response or an empty body gives null. Any exception, including a missing or
            // non-array "response", is logged and also gives null.
            if (response != null && !StringUtils2.isEmpty(response.getBody())) {
                JSONObject json = new JSONObject(response.getBody());
                return json.getJSONArray("response");
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return null;
    }


    @NonNull
    public List<VKRequest> getRequestList() {
        return mRequestList;
    }

    @NonNull
    @Override
    public String toString() {
        return "VKBatchRequest [mRequestList=" + mRequestList + "]";
    }

    @Override
    public VKRequestManager.VKManagedResponse execute() {
        return executeAndWait();
    }

    @NonNull
    @Override
    public VKBatchRequest addRequest(@NonNull VKRequest request) {
        // Returns this so that calls can be chained.
        mRequestList.add(request);
        return this;
    }

    @Override
    @NonNull
    public VKBatchResponse executeAndWait() {
        VKBatchResponse finalResponse = new VKBatchResponse();

        JSONArray jsonArray = prepareBatchCode();
        // A null array from prepareBatchCode leaves the loop unrun, so an empty VKBatchResponse is
        // returned. The loop counts reply elements, not requests.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            try {
                JSONObject subBatchJons = jsonArray.getJSONObject(i);
                JSONObject responseJson = subBatchJons.getJSONObject("request" + i);
                finalResponse.addResponse(mRequestList.get(i).parseResponse(responseJson));
            } catch (JSONException | NullPointerException e) {
                Logger.logThrowable(e);
            }
        }

        return finalResponse;
    }
}
