/*
 * Runs Facebook requests and batches through one shared instance that owns a fixed pool of 20
 * threads. Batches of fewer than 50 requests run directly on the calling thread. Larger ones are
 * cut into sub-batches of at most 50, run in parallel on the pool, retried as a whole once if any
 * sub-batch fails, and their responses are joined in request order into a single batch response.
 * Both public methods block until their responses are ready.
 */
package com.dormezo.sn_managers.fb.limitations;

import android.support.annotation.Nullable;

import com.dormezo.sn_managers.base.limitations.SMRequestsManager;
import com.dormezo.sn_managers.base.responses.SMResponse;
import com.dormezo.sn_managers.fb.requests.FBBatchRequest;
import com.dormezo.sn_managers.fb.requests.FBRequest;
import com.dormezo.sn_managers.fb.responses.FBBatchResponse;
import com.dormezo.sn_managers.fb.responses.FBResponse;
import com.dormezo.syncmecore.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * a singleton - use to execute fb requests
 */
public class FBRequestManager extends SMRequestsManager<FBRequest<?, ?>, FBBatchRequest> {

    /**
     * Created eagerly when the class loads; the private constructor stops other instances from
     * being made, so every caller shares the same thread pool.
     */
    public static final FBRequestManager INSTANCE = new FBRequestManager();

    private ExecutorService mExecutor;

    private FBRequestManager(){
        // At most 20 sub-batches run at once; any others wait in the pool's queue.
        mExecutor = Executors.newFixedThreadPool(20);
    }

    /**
     * executes a batch; batches of 50 requests or more are split into batches of at most 50 requests
     */
    @Override
    public FBBatchResponse executeBatchAndWait(final FBBatchRequest largeBatchRequest) {
        FBBatchResponse response;
        // A batch of exactly 50 requests already takes the split path, which yields one sub-batch
        // of 50 run on the pool.
        if (largeBatchRequest.getRequestList().size() < 50) {
            response = largeBatchRequest.executeAndWait();
        }

        else {

            final List<FBBatchRequest> splitedBatchRequest = splitBatchIntoList(largeBatchRequest, 50);
            List<FBBatchResponse> responses = executeBatchesMultiThreaded(splitedBatchRequest);

            // retry once on failure
            if (responses == null) {
                // If the retry also fails, responses stays null and the result is an empty
                // FBBatchResponse.
                responses = executeBatchesMultiThreaded(splitedBatchRequest);
            }

            response = assembleSplitedResponseList(responses);
        }

        return response;
    }

    /**
     * Concatenates the sub-batch responses in list order, which keeps the i-th response aligned
     * with the i-th original request; a null list yields an empty response.
     */
    private FBBatchResponse assembleSplitedResponseList(List<FBBatchResponse> responses) {
        final FBBatchResponse response;
        response = new FBBatchResponse();

        if(responses != null) {
            for (FBBatchResponse fbBatchResponse : responses) {
                for (SMResponse smResponse : fbBatchResponse.getResponseList()) {
                    response.addResponse(smResponse);
                }
            }
        }

        return response;
    }

    /**
     * makes requests MULTI-THREADED
     */
    @Nullable
    private List<FBBatchResponse> executeBatchesMultiThreaded(final List<FBBatchRequest> splitedBatchRequest) {
        List<FBBatchResponse> batchResponses = new ArrayList<>();
        Collection<Callable<FBBatchResponse>> callables = new ArrayList<>();

        for (final FBBatchRequest fbBatchRequest : splitedBatchRequest) {
            final Callable<FBBatchResponse> requestCallable = new Callable<FBBatchResponse>() {
                @Override
                public FBBatchResponse call() {
                    return fbBatchRequest.executeAndWait();
                }
            };

            callables.add(requestCallable);
        }

        try {
            // invokeAll blocks until every sub-batch finishes and returns the futures in the order
            // of the callables, so the results stay in split order.
            List<Future<FBBatchResponse>> futureList = mExecutor.invokeAll(callables);
            for (Future<FBBatchResponse> tFuture : futureList) {
                // get rethrows a failure from any sub-batch; a single failure discards every
                // result and makes the method return null.
                batchResponses.add(tFuture.get());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            batchResponses = null;
        }

        return batchResponses;
    }

    /**
     * Splits a single fb batch request into a list of smaller requests - used so we can send more than 50 requests in a single call
     */
    private List<FBBatchRequest> splitBatchIntoList(final FBBatchRequest largeBatchRequest, int numberOfItemsInSmallList) {
        final ArrayList<FBBatchRequest> splitted = new ArrayList<>();
        final int requestSize = largeBatchRequest.getRequestList().size();
        // The number of sub-batches is rounded up: 120 requests with a size of 50 give ceil(2.4) =
        // 3, covering indexes 0 to 49, 50 to 99 and 100 to 119.
        int numberOfSplits = (int) Math.ceil(((float) requestSize) / numberOfItemsInSmallList);

        int startIndex, endIndex;
        for (int i = 0; i < numberOfSplits; i++) {
            startIndex = i * numberOfItemsInSmallList;
            endIndex = (i + 1) * numberOfItemsInSmallList;
            // Clamps the last slice to the end of the list, so in that example the last slice
            // holds the remaining 20 requests.
            if (endIndex > largeBatchRequest.getRequestList().size()) {
                endIndex = largeBatchRequest.getRequestList().size();
            }

            // subList is a view of the original list, but addAll copies its elements into the new
            // batch's own list.
            FBBatchRequest fbBatchRequest = new FBBatchRequest().addAll(largeBatchRequest.getRequestList().subList(startIndex, endIndex));
            splitted.add(fbBatchRequest);
        }

        return splitted;
    }

    /**
     * executes a single request
     */
    @Override
    public FBResponse executeAndWait(FBRequest fbRequest) {
        // A single request bypasses the pool and runs on the calling thread.
        return fbRequest.executeAndWait();
    }
}
