/*
 * Maps the big-photo slot of a SyncFieldsContainer onto the ISyncFieldExtractor contract. Generic
 * sync code can then read or replace that one field without knowing the container's own accessors.
 */
package com.dormezo.sync.sync_model.extractors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SyncFieldsContainer;

public class PhotoSyncFieldExtractor implements ISyncFieldExtractor<PhotoSyncField> {

    @Override
    @Nullable
    public PhotoSyncField getValue(@NonNull SyncFieldsContainer syncableFields) {
        // Reads getBigPhoto, and setValue writes setBigPhoto, so both directions use the same
        // slot.
        return syncableFields.getBigPhoto();
    }

    @Override
    public void setValue(@NonNull SyncFieldsContainer syncableFields, @Nullable PhotoSyncField value) {
        syncableFields.setBigPhoto(value);
    }
}
