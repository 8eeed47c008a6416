package com.dormezo.tools;

import android.content.Context;

/**
 * Links shared from the app.
 */
public final class SharedData {
    private SharedData() {
    }

    /** Web address of this app's store page. */
    public static String getWebLinkToMarket(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
