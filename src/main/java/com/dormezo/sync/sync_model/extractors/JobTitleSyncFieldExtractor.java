/*
 * Maps the job-title slot of a SyncFieldsContainer onto the ISyncFieldExtractor contract. Generic
 * sync code can then read or replace that one field without knowing the container's own accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.JobTitleSyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

public class JobTitleSyncFieldExtractor implements ISyncFieldExtractor<JobTitleSyncField> {

    @Override
    @Nullable
    public JobTitleSyncField getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getJobTitle();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable JobTitleSyncField value) {
        // A null value is passed straight to setJobTitle, which the interface treats as no value.
        syncableFields.setJobTitle(value);
    }
}
