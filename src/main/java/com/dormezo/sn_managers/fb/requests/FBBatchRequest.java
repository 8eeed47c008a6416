/*
 * Groups FBRequest objects and sends them to the Graph API as one GraphRequestBatch, blocking
 * until all answers arrive. Requests are only collected in a list until executeAndWait runs. That
 * method copies each request's GraphRequest into the batch, runs the batch, and turns each
 * GraphResponse into the matching request's FBResponse, either parsed data or an error response.
 */
package com.dormezo.sn_managers.fb.requests;

import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.dormezo.sn_managers.base.requests.SMBatchRequest;
import com.dormezo.sn_managers.fb.responses.FBBatchResponse;
import com.dormezo.sn_managers.fb.responses.FBResponse;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public final class FBBatchRequest extends SMBatchRequest<FBRequest> {
    private final GraphRequestBatch mBatch;
    private ArrayList<FBRequest> mRequestList = new ArrayList<>();

    public FBBatchRequest() {
        mBatch = new GraphRequestBatch();
    }

    @Override
    public SMBatchRequest<FBRequest> addRequest(final FBRequest request) {
        mRequestList.add(request);
        return this;
    }

    @Override
    public FBBatchResponse executeAndWait() {
        for (FBRequest fbRequest : mRequestList) {
            // Each FBRequest must already hold its GraphRequest through setRequest, since
            // getRequest only returns the stored field.
            mBatch.add(fbRequest.getRequest());
        }

        final List<GraphResponse> graphResponses = mBatch.executeAndWait();

        final FBBatchResponse batchResponse = new FBBatchResponse();
        // Pairs responses with requests by index, relying on GraphRequestBatch to return them in
        // the order the requests were added.
        for (int i = 0; i < graphResponses.size(); i++) {
            final GraphResponse graphResponse = graphResponses.get(i);
            final FBResponse fbResponse;

            if (graphResponse.getError() != null) {
                ErrorLogger.logFormatted(graphResponse.getError().toString(), new Object[0]);
                // A failed entry becomes an error response for that request alone; the other
                // entries are still parsed.
                fbResponse = mRequestList.get(i).createErrorResponse(graphResponse.getError());
            } else {
                fbResponse = mRequestList.get(i).parseResponse(graphResponse.getJSONObject());
            }

            batchResponse.addResponse(fbResponse);
        }

        return batchResponse;
    }

    /**
     * Returns the live list, so changes made through it alter what this batch will send.
     */
    public ArrayList<FBRequest> getRequestList() {
        return mRequestList;
    }

    public void setRequestList(ArrayList<FBRequest> requestList) {
        this.mRequestList = requestList;
    }

    /**
     * Used by FBRequestManager to fill each sub-batch with one slice of a larger batch.
     */
    public FBBatchRequest addAll(final List<FBRequest> subList) {
        mRequestList.addAll(subList);
        return this;
    }
}
