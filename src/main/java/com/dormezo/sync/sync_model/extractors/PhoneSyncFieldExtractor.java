/*
 * Adapts the phone list of a SyncFieldsContainer to the generic collection-extractor interface, so
 * callers can read, replace or append phones without knowing the container's accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.PhoneSyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

import java.util.ArrayList;
import java.util.List;

public class PhoneSyncFieldExtractor implements ISyncFieldCollectionExtractor<PhoneSyncField> {

    @Override
    public void addValue(@NonNull SyncFieldsContainer syncableFields, @NonNull List<PhoneSyncField> value) {
        List<PhoneSyncField> currentPhones = getValue(syncableFields);
        // A null list becomes a new ArrayList, so a null list plus an empty input ends with an
        // empty, non-null list stored.
        if (currentPhones == null) {
            currentPhones = new ArrayList<>();
        }

        currentPhones.addAll(value);

        setValue(syncableFields, currentPhones);
    }

    @Override
    @Nullable
    public List<PhoneSyncField> getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getPhones();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable List<PhoneSyncField> value) {
        syncableFields.setPhones(value);
    }
}
