// Stand-in for play-services-ads' newer InterstitialAd (not in the served 19.0.1): every load answers no-fill.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    /** Reports no-fill on the main thread, as the SDK reports a load result. */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest adRequest,
                            @NonNull final InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL));
            }
        });
    }

    public abstract void show(@NonNull Activity activity);
}
