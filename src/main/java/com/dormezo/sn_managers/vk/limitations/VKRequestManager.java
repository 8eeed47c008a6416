package com.dormezo.sn_managers.vk.limitations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sn_managers.base.limitations.SMRequestsManager;
import com.dormezo.sn_managers.vk.requests.VKBatchRequest;
import com.dormezo.sn_managers.vk.requests.VKRequest;
import com.dormezo.sn_managers.vk.responses.VKBatchResponse;
import com.dormezo.sn_managers.vk.responses.VKResponse;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import logging.Logger;

/**
 * Class For VK Requests submission management.
 * <p/>
 * Requests run one at a time; a request that follows the previous one within the time window is delayed.
 */
public class VKRequestManager extends SMRequestsManager<VKRequest<?, ?>, VKBatchRequest> {
    /**
     * Max permitted requests per second for VK
     */
    private static final int MAX_REQUESTS_PER_SECOND = 3;
    /**
     * Window in milliseconds. A request scheduled more than 1000 ms after the previous one runs at
     * once. Otherwise it waits a fixed 400 ms.
     */
    private static final int TIME_WINDOW = 1000;
    public static final VKRequestManager INSTANCE = new VKRequestManager();

    private final ScheduledExecutorService mScheduledExecutorService;
    /**
     * Holds the time the last request was scheduled to run, not when it finished. It starts at
     * construction, so a first request within 1000 ms is also delayed.
     */
    private final AtomicLong mLastRequestTime;

    private VKRequestManager() {
        mLastRequestTime = new AtomicLong(System.currentTimeMillis());
        // One thread, so scheduled requests run strictly one after another.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Nullable
    private VKManagedResponse execute(@NonNull VKManagedRequest request) {
        try {
            long now = System.currentTimeMillis();
            long scheduledTime;
            synchronized (mLastRequestTime) {
                long last = mLastRequestTime.get();
                long delta = now - last;
                scheduledTime = delta > TIME_WINDOW ? now : Math.max(now, last) + 400;
                mLastRequestTime.set(scheduledTime);
            }
            Callable<VKManagedResponse> callable = request::execute;
            // Example: 300 ms since the last request gives a 400 ms delay; 1200 ms gives none.
            Future<VKManagedResponse> future = mScheduledExecutorService.schedule(callable, scheduledTime - now, TimeUnit.MILLISECONDS);
            // Blocks the caller until the request completes. Any failure, including interruption,
            // is logged and yields null.
            return future.get();
        } catch (Exception e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    @Override
    public VKResponse executeAndWait(VKRequest submittedRequest) {
        return (VKResponse) execute(submittedRequest);
    }

    @Override
    public VKBatchResponse executeBatchAndWait(VKBatchRequest submittedRequest) {
        new StringBuilder().append("Batch Request submitted to execution with total ")
                .append(submittedRequest.getRequestList().size()).append(" requests");
        return (VKBatchResponse) execute(submittedRequest);
    }

    public interface VKManagedRequest {
        VKManagedResponse execute();
    }

    public interface VKManagedResponse {
    }
}
