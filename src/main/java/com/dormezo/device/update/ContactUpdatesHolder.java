/*
 * Holds the sync field changes computed for one contact, sorted into seven lists: single-field
 * updates, additions, deletions, grouped ("collection") updates, grouped deletions, and changes
 * and groups marked as not allowed to be saved. The adder methods append to these lists. The
 * getters hand out the live lists rather than copies, so callers that mutate them change the
 * holder. The aggregate methods flatten the lists into fresh results, and isAnyChange and
 * isFieldUpdated query those results. The Gson key names fix its JSON form, and it is embedded in
 * DeviceCustomData.Header for storage.
 */
package com.dormezo.device.update;

import androidx.annotation.NonNull;

import app.collections.CollectionUtils;

import com.google.gson.annotations.SerializedName;
import com.dormezo.sync.sync_model.SyncField;
import com.dormezo.sync.sync_model.SyncFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ContactUpdatesHolder implements Serializable {
    /**
     * Java serialization compares this value, so changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 4835834433185779261L;

    /**
     * Renaming the Java fields is harmless, but changing these keys means JSON written with the
     * old keys no longer maps onto the fields.
     */
    @SerializedName("updates")
    private final List<SyncField> mFieldsToUpdate = new ArrayList<>();
    @SerializedName("added")
    private final List<SyncField> mFieldsToAdd = new ArrayList<>();
    /**
     * Each inner list is one group of fields, stored as a whole by addUpdate(List); the group is
     * not merged into mFieldsToUpdate.
     */
    @SerializedName("collectionsUpdates")
    private final List<List<SyncField>> mNewCollections = new ArrayList<>();
    @SerializedName("deletes")
    private final List<SyncField> mFieldsToDelete = new ArrayList<>();
    @SerializedName("collectionsToDelete")
    private final List<List<SyncField>> mCollectionsToDelete = new ArrayList<>();
    @SerializedName("notAllowedUpdates")
    private final List<SyncField> mNotAllowedToBeSavedUpdates = new ArrayList<>();
    @SerializedName("collectionsNotAllowedUpdates")
    private final List<List<SyncField>> mNotAllowedToBeUpdatedCollections = new ArrayList<>();

    @NonNull
    public List<SyncField> getAdded() {
        return mFieldsToAdd;
    }

    @NonNull
    public List<SyncField> getAllUpdates() {
        // The base list is a fresh ArrayList, so appending deletes here leaves the holder's own
        // lists untouched. Resulting order is updates, added, not-allowed, collection updates,
        // not-allowed collections, deletes, then deleted collections.
        final List<SyncField> result = getAllUpdatesWithoutDelete();
        result.addAll(mFieldsToDelete);
        for (final List<SyncField> fields : mCollectionsToDelete) {
            result.addAll(fields);
        }
        return result;
    }

    @NonNull
    public HashSet<SyncFieldType> getAllUpdatesTypesWithoutDelete() {
        // The initial capacity is the enum size, since the set cannot hold more distinct types
        // than that. Deletions are left out, so a type present only in mFieldsToDelete is absent
        // from the result.
        final HashSet<SyncFieldType> result = new HashSet<>(SyncFieldType.values().length);
        for (SyncField syncField : mFieldsToUpdate) {
            result.add(syncField.getType());
        }
        for (SyncField syncField : mFieldsToAdd) {
            result.add(syncField.getType());
        }
        for (SyncField syncField : mNotAllowedToBeSavedUpdates) {
            result.add(syncField.getType());
        }
        for (List<SyncField> fields : mNewCollections) {
            for (SyncField syncField : fields) {
                result.add(syncField.getType());
            }
        }
        for (List<SyncField> fields : mNotAllowedToBeUpdatedCollections) {
            for (SyncField syncField : fields) {
                result.add(syncField.getType());
            }
        }
        return result;
    }

    @NonNull
    public ArrayList<SyncField> getAllUpdatesWithoutDelete() {
        // Inner collection lists are flattened. For example, updates [A], added [B] and one
        // collection [C, D] give [A, B, C, D].
        final ArrayList<SyncField> result = new ArrayList<>();
        result.addAll(mFieldsToUpdate);
        result.addAll(mFieldsToAdd);
        result.addAll(mNotAllowedToBeSavedUpdates);
        for (final List<SyncField> fields : mNewCollections) {
            result.addAll(fields);
        }
        for (final List<SyncField> fields : mNotAllowedToBeUpdatedCollections) {
            result.addAll(fields);
        }
        return result;
    }

    @NonNull
    public List<List<SyncField>> getCollectionUpdates() {
        return mNewCollections;
    }

    @NonNull
    public List<List<SyncField>> getCollectionsToDelete() {
        return mCollectionsToDelete;
    }

    @NonNull
    public List<SyncField> getDeletes() {
        return mFieldsToDelete;
    }

    @NonNull
    public List<List<SyncField>> getNewNotAllowedToBeUpdatedCollections() {
        return mNotAllowedToBeUpdatedCollections;
    }

    @NonNull
    public List<SyncField> getNotAllowedFields() {
        return mNotAllowedToBeSavedUpdates;
    }

    @NonNull
    public List<SyncField> getUpdates() {
        return mFieldsToUpdate;
    }

    public boolean isAnyChange() {
        // Checks all seven lists, deletions included, unlike the two WithoutDelete aggregates.
        return !CollectionUtils.isEmpty(mFieldsToUpdate) || !CollectionUtils.isEmpty(mNewCollections) ||
                !CollectionUtils.isEmpty(mFieldsToDelete) || !CollectionUtils.isEmpty(mFieldsToAdd) || !CollectionUtils.isEmpty(mNotAllowedToBeSavedUpdates) ||
                !CollectionUtils.isEmpty(mNotAllowedToBeUpdatedCollections) || !CollectionUtils.isEmpty(mCollectionsToDelete);
    }

    /**
     * Builds the full merged list through getAllUpdates on every call, so deletions count as
     * updates. It stops at the first field of the given type.
     */
    public boolean isFieldUpdated(@NonNull final SyncFieldType type) {
        for (SyncField syncField : getAllUpdates()) {
            if (syncField.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the added and updates lists are purged; fields of this type in collections, not-allowed
     * or delete lists stay. Iterator.remove drops every match during the walk without a
     * ConcurrentModificationException.
     */
    public void removeUpdate(@NonNull final SyncFieldType fieldType) {
        Iterator<SyncField> syncFieldIterator = getAdded().iterator();
        while (syncFieldIterator.hasNext()) {
            if (syncFieldIterator.next().getType() == fieldType) {
                syncFieldIterator.remove();
            }
        }
        syncFieldIterator = getUpdates().iterator();
        while (syncFieldIterator.hasNext()) {
            if (syncFieldIterator.next().getType() == fieldType) {
                syncFieldIterator.remove();
            }
        }
    }

    public void addCollectionToDelete(@NonNull final List<SyncField> values) {
        mCollectionsToDelete.add(values);
    }

    public void addDelete(@NonNull final SyncField value) {
        mFieldsToDelete.add(value);
    }

    public void addNew(@NonNull final SyncField value) {
        mFieldsToAdd.add(value);
    }

    public void addNotAllowedField(@NonNull final SyncField oldValue) {
        mNotAllowedToBeSavedUpdates.add(oldValue);
    }

    public void addNotAllowedToBeUpdatedCollections(@NonNull final List<SyncField> newCollectionVal) {
        mNotAllowedToBeUpdatedCollections.add(newCollectionVal);
    }

    public void addUpdate(@NonNull final SyncField value) {
        mFieldsToUpdate.add(value);
    }

    /**
     * The list is stored by reference as a single collection entry, so later changes to it show up
     * in the holder.
     */
    public void addUpdate(@NonNull final List<SyncField> values) {
        mNewCollections.add(values);
    }
}
