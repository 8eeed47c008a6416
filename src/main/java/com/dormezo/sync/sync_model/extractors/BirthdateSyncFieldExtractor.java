/*
 * Maps the birthdate slot of a SyncFieldsContainer onto the ISyncFieldExtractor contract. Generic
 * sync code can then read or replace that one field without knowing the container's own accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.BirthdateSyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

public class BirthdateSyncFieldExtractor implements ISyncFieldExtractor<BirthdateSyncField> {

    @Override
    @Nullable
    public BirthdateSyncField getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getBirthdate();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable BirthdateSyncField value) {
        // A null value is passed straight to setBirthdate, which the interface treats as no value.
        syncableFields.setBirthdate(value);
    }
}
