/*
 * Abstract batch that accepts requests of one type through addRequest, whose return type permits
 * chaining, and executes them into one SMBatchResponse.
 */
package com.dormezo.sn_managers.base.requests;

import androidx.annotation.NonNull;

import com.dormezo.sn_managers.base.responses.SMBatchResponse;

public abstract class SMBatchRequest<T extends SMRequest> {
    @NonNull
    public abstract SMBatchRequest<T> addRequest(@NonNull final T request);

    @NonNull
    public abstract  SMBatchResponse executeAndWait();
}
