/*
 * Maps a reply's meta code to a constant; 200, success, is the only code defined.
 */
package com.dormezo.sn_managers.ig.exceptions;

/**
 * Meta codes of Instagram replies.
 */
public enum IGErrorCode {
    SUCCESS(200);

    private final int mStatus;

    IGErrorCode(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
