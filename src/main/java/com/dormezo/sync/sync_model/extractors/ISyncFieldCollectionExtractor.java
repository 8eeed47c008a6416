/*
 * Declares one way to get, replace and append a typed list of SyncField values held in a
 * SyncFieldsContainer; each implementation shown binds it to one list of the container.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

import java.util.List;

public interface ISyncFieldCollectionExtractor<T extends SyncField> {
    void addValue(@NonNull SyncFieldsContainer syncableFields, @NonNull List<T> values);

    @Nullable
    List<T> getValue(@NonNull SyncFieldsContainer syncableFields);

    void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable List<T> values);
}
