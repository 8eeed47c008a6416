// Stand-in for play-services-ads' newer LoadAdError (not in the served 19.0.1).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LoadAdError extends AdError {
    @Nullable
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, @NonNull String message, @NonNull String domain,
                       @Nullable AdError cause, @Nullable ResponseInfo responseInfo) {
        super(code, message, domain, cause);
        this.responseInfo = responseInfo;
    }

    /** For the old listener's error code (AdRequest.ERROR_CODE_*). */
    public LoadAdError(int code) {
        // Only no-fill gets its own message here; every other code shares one generic text.
        this(code, code == AdRequest.ERROR_CODE_NO_FILL ? "No fill." : "Ad failed to load.",
                "com.google.android.gms.ads", null, null);
    }

    @Nullable
    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
