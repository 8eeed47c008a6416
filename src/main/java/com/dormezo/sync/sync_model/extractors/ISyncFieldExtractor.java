package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

/**
 * Reads or replaces one single-valued field of a SyncFieldsContainer; null means no value.
 */
public interface ISyncFieldExtractor<T extends SyncField> {
    @Nullable
    T getValue(@NonNull SyncFieldsContainer syncableFields);

    void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable T value);
}
