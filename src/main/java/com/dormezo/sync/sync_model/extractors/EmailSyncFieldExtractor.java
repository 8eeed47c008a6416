/*
 * Adapts the email list of a SyncFieldsContainer to the generic collection-extractor interface, so
 * callers can read, replace or append emails without knowing the container's accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.EmailSyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

import java.util.ArrayList;
import java.util.List;

public class EmailSyncFieldExtractor implements ISyncFieldCollectionExtractor<EmailSyncField> {

    @Override
    public void addValue(@NonNull SyncFieldsContainer syncableFields, @NonNull List<EmailSyncField> value) {
        List<EmailSyncField> currentEmails = getValue(syncableFields);
        // A null list becomes a new ArrayList, so a null list plus an empty input ends with an
        // empty, non-null list stored.
        if (currentEmails == null) {
            currentEmails = new ArrayList<>();
        }

        currentEmails.addAll(value);

        setValue(syncableFields, currentEmails);
    }

    @Override
    @Nullable
    public List<EmailSyncField> getValue(@NonNull SyncFieldsContainer syncableFields) {
        return syncableFields.getEmails();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable List<EmailSyncField> value) {
        syncableFields.setEmails(value);
    }
}
