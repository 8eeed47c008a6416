/*
 * Throttles managed requests by running each one on a single scheduled worker thread and blocking
 * the caller until it finishes. The calling thread builds a callable from the request, picks a
 * delay from the time of the last submission, schedules the callable, records the new submission
 * time and then waits on the future. Every caller goes through the singleton INSTANCE, so all
 * callers share one last-request timestamp and one worker thread.
 */
package com.dormezo.sn_managers.ig.limitations;

import com.dormezo.sn_managers.base.limitations.SMRequestsManager;
import com.dormezo.sn_managers.ig.requests.IGBatchRequest;
import com.dormezo.sn_managers.ig.requests.IGRequest;
import com.dormezo.sn_managers.ig.responses.IGBatchResponse;
import com.dormezo.sn_managers.ig.responses.IGResponse;
import com.dormezo.syncmecore.concurrency.SignalLatch;

import java.util.Objects;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.NotImplementedException;

import logging.Logger;

public class IGRequestManager extends SMRequestsManager<IGRequest<?, ?>, IGBatchRequest> {

    private static final int MAX_REQUESTS_PER_SECOND = 83;
    private static final int TIME_WINDOW = 1000;
    public static final IGRequestManager INSTANCE = new IGRequestManager();
    SignalLatch mCapacityFullWaitNotifier = new SignalLatch();
    private final AtomicLong mLastRequestTime = new AtomicLong(System.currentTimeMillis());
    private final ScheduledExecutorService mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    private IGRequestManager() {
        //NOOP -- SINGLETON
    }

    public interface IGManagedRequest {
        IGManagedResponse execute();
    }

    public interface IGManagedResponse {
    }

    private IGManagedResponse execute(IGManagedRequest request) {
        try {
            Callable timerTask = Objects.requireNonNull(request::execute);

            long spacingLatencyInMillis;

            // If more than one TIME_WINDOW has passed since the last submission there is no delay;
            // otherwise integer division gives 1000 / 83 = 12 ms of spacing.
            long elapsedTimeFromLastRequest = System.currentTimeMillis() - mLastRequestTime.get();
            if (elapsedTimeFromLastRequest > TIME_WINDOW) {
                spacingLatencyInMillis = 0;
            } else {
                spacingLatencyInMillis = TIME_WINDOW / MAX_REQUESTS_PER_SECOND;
            }

            Future<IGManagedResponse> responseFuture = mScheduledExecutorService.schedule(timerTask, spacingLatencyInMillis, TimeUnit.MILLISECONDS);
            // The timestamp marks submission, not completion, and it is set before the wait, so a
            // request that later fails still counts.
            mLastRequestTime.set(System.currentTimeMillis());

            // Any failure, including an exception thrown by the request or an interrupted wait, is
            // logged and yields null.
            return responseFuture.get();
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    @Override
    public IGResponse executeAndWait(IGRequest request) {
        return (IGResponse) execute(request);
    }

    @Override
    public IGBatchResponse executeBatchAndWait(IGBatchRequest igBatchRequest) {
        throw new NotImplementedException("Not implemented");
    }
}
