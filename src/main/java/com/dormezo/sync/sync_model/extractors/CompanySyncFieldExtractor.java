/*
 * Maps the company slot of a SyncFieldsContainer onto the ISyncFieldExtractor contract. Generic
 * sync code can then read or replace that one field without knowing the container's own accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.CompanySyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

public class CompanySyncFieldExtractor implements ISyncFieldExtractor<CompanySyncField> {

    @Override
    @Nullable
    public CompanySyncField getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getCompany();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable CompanySyncField value) {
        // A null value is passed straight to setCompany, which the interface treats as no value.
        syncableFields.setCompany(value);
    }
}
