/*
 * Serializable container for the per-request SMResponse objects of a batch, kept in the order
 * addResponse is called; every entry shares the data type T and the error type E.
 */
package com.dormezo.sn_managers.base.responses;

import com.dormezo.sn_managers.base.exceptions.SMRequestException;
import com.dormezo.sn_managers.base.requests.SMRequest;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class SMBatchResponse<T extends Serializable, R extends SMRequest<java.io.Serializable, ?>, E extends SMRequestException> implements Serializable {
    private static final long serialVersionUID = (long) 1;

    protected final ArrayList<SMResponse<T, ?, E>> mResponseList = new ArrayList<>();

    public void addResponse(SMResponse<T, ?, E> response) {
        mResponseList.add(response);
    }

    /**
     * Returns the internal list itself, so changes made by a caller change this batch.
     */
    public ArrayList<SMResponse<T, ?, E>> getResponseList() {
        return mResponseList;
    }
}
