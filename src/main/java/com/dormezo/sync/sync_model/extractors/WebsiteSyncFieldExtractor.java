/*
 * Adapts the website list of a SyncFieldsContainer to the generic collection-extractor interface,
 * so callers can read, replace or append websites without knowing the container's accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.SyncFieldsContainer;
import com.dormezo.sync.sync_model.WebsiteSyncField;

import java.util.ArrayList;
import java.util.List;

public class WebsiteSyncFieldExtractor implements ISyncFieldCollectionExtractor<WebsiteSyncField> {

    @Override
    public void addValue(@NonNull SyncFieldsContainer syncableFields, @NonNull List<WebsiteSyncField> value) {
        List<WebsiteSyncField> currentWebSites = getValue(syncableFields);
        // A null list becomes a new ArrayList, so a null list plus an empty input ends with an
        // empty, non-null list stored.
        if (currentWebSites == null) {
            currentWebSites = new ArrayList<>();
        }

        currentWebSites.addAll(value);

        setValue(syncableFields, currentWebSites);
    }

    @Override
    @Nullable
    public List<WebsiteSyncField> getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getWebsites();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable List<WebsiteSyncField> value) {
        syncableFields.setWebsites(value);
    }
}
