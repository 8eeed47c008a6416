package com.dormezo.sn_managers.base.api;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A manager that works without the network's API: its data comes from scraping a web view.
 */
public interface INoAccessManager {
    /**
     * An intent that rescrapes the friends when the scraped data is old, otherwise null.
     */
    @Nullable
    Intent getUpdateIntentIfNeeded(@NonNull Context context);
}
