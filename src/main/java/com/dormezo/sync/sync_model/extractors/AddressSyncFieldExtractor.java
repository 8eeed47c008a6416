/*
 * Adapts the address list of a SyncFieldsContainer to the generic collection-extractor interface,
 * so callers can read, replace or append addresses without knowing the container's accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.AddressSyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

import java.util.ArrayList;
import java.util.List;

public class AddressSyncFieldExtractor implements ISyncFieldCollectionExtractor<AddressSyncField> {

    @Override
    public void addValue(@NonNull SyncFieldsContainer syncableFields, @NonNull List<AddressSyncField> value) {
        List<AddressSyncField> currentAddresses = getValue(syncableFields);
        // A null list becomes a new ArrayList, so a null list plus an empty input ends with an
        // empty, non-null list stored.
        if (currentAddresses == null) {
            currentAddresses = new ArrayList<>();
        }

        currentAddresses.addAll(value);

        setValue(syncableFields, currentAddresses);
    }

    @Override
    @Nullable
    public List<AddressSyncField> getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getAddresses();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable List<AddressSyncField> value) {
        syncableFields.setAddresses(value);
    }
}
