/*
 * Turns one contact's pending changes into a single batch of contacts provider operations and
 * applies it together with the contact's sync metadata. update first maps each data kind to the
 * raw contact that already holds it. It then appends operations in a fixed order: deletes,
 * collection deletes, collection inserts, added fields, updated fields, and last the metadata row.
 * Each field type's DeviceFieldUpdater builds its operations, except heavy updaters, which write
 * on the spot and do not join the batch. Any exception is logged and reported as false.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import app.prefs.AppPreferences
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncField
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.sync.sync_model.gson_adapters.SyncFieldGsonAdapter
import com.dormezo.syncmeapp.App
import com.google.gson.GsonBuilder
import logging.Logger
import java.io.File

/**
 * Writes the changes of one contact ([updatesHolder]) to the device contacts provider, then
 * stores the contact's sync metadata.
 */
class ContactUpdater(
    @JvmField val contactHolder: SyncContactHolder,
    @JvmField val updatesHolder: ContactUpdatesHolder
) {
    /** Data that providers fetch before the update runs, such as the downloaded photo. */
    class ExtraProvidedData {
        var imageFile: File? = null
    }

    /**
     * Raw contact that already holds each kind of data; 0 means none, and updaters then use
     * [defaultRawId].
     */
    class RawContactIds(@JvmField val defaultRawId: Long) {
        var phoneRawId = 0L
        var emailRawId = 0L
        var websiteRawId = 0L
        var addressRawId = 0L
        var birthdateRawId = 0L
        var photoRawId = 0L
        var organizationRawId = 0L
    }

    /**
     * One instance per ContactUpdater, passed to every field updater in update, so data fetched
     * into it beforehand is visible to all of them.
     */
    @JvmField
    val extraProvidedData = ExtraProvidedData()

    /** Applies the updates; false when the contact has no id or writing failed. */
    fun update(): Boolean {
        val contact = contactHolder.contact
        // The id is stored as text; a null or non-numeric id, such as "12a", ends the update with
        // false before anything is read or written.
        val contactId = contact.id?.toLongOrNull() ?: return false
        return try {
            val rawIds = loadRawContactIds(contactId, contact.rawContactId)
            val operations = ArrayList<ContentProviderOperation>()
            // Types already given a delete in this batch. A delete removes every row of its kind,
            // so two deleted phone numbers yield one phone delete, not two.
            val deletedTypes = HashSet<SyncFieldType>()

            for (field in updatesHolder.deletes) {
                if (deletedTypes.add(field.type)) operations += updaterOf(field.type).getDeleteOperation(contactId)
            }
            for (collection in updatesHolder.collectionsToDelete) {
                // Collections are keyed by their first element's type, so an empty one is skipped.
                val type = collection.firstOrNull()?.type ?: continue
                if (deletedTypes.add(type)) operations += updaterOf(type).getDeleteOperation(contactId)
            }
            // The old sync hands over the whole resulting list, so existing rows go first.
            for (collection in updatesHolder.collectionUpdates) {
                val type = collection.firstOrNull()?.type ?: continue
                // With the old sync off, the && skips the delete, and the collection's rows are
                // inserted next to the rows already on the device.
                if (AppPreferences.isUseOldSync && deletedTypes.add(type)) {
                    operations += updaterOf(type).getDeleteOperation(contactId)
                }
                operations += updaterOf(type).getInsertOperation(rawIds, collection, extraProvidedData)
            }
            // Set once a company or job title insert is in the batch, so the other field of the
            // pair updates that row instead of adding a second one. Example: no organization row,
            // then company and job title are added; this gives one insert followed by one update.
            var organizationInserted = false
            for (field in updatesHolder.added) {
                val updater = updaterOf(field.type)
                val isOrganization = field.type == SyncFieldType.COMPANY || field.type == SyncFieldType.JOB_TITLE
                when {
                    // Heavy updaters write at once; a non-photo field reaches them as an empty
                    // list.
                    updater.isHeavy() -> updater.insertImmediately(rawIds, photoList(field), extraProvidedData)
                    // Company and job title share one organization row.
                    isOrganization && (organizationInserted || rawIds.organizationRawId != 0L) ->
                        operations += updater.getUpdateOperation(contactId, rawIds, listOf(field), extraProvidedData)
                    else -> {
                        operations += updater.getInsertOperation(rawIds, listOf(field), extraProvidedData)
                        if (isOrganization) organizationInserted = true
                    }
                }
            }
            for (field in updatesHolder.updates) {
                val updater = updaterOf(field.type)
                if (updater.isHeavy()) updater.updateImmediately(rawIds, photoList(field), extraProvidedData)
                else operations += updater.getUpdateOperation(contactId, rawIds, listOf(field), extraProvidedData)
            }

            contact.metadata = MetadataHelper.updateMetaData(contactHolder, updatesHolder)
            // stored in the row the contact readers (DeviceContactOperations) take the metadata from
            val json = GsonBuilder().registerTypeAdapter(SyncField::class.java, SyncFieldGsonAdapter()).create().toJson(contact.metadata)
            // Deletes the old metadata rows on every raw contact of this contact, so only the row
            // inserted next remains.
            operations += ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", arrayOf(contactId.toString(), METADATA_MIME)).build()
            // The row goes to defaultRawId of the loaded ids, which may be the fallback raw
            // contact picked by loadRawContactIds.
            operations += ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValue(ContactsContract.Data.RAW_CONTACT_ID, rawIds.defaultRawId)
                .withValue(ContactsContract.Data.MIMETYPE, METADATA_MIME).withValue(ContactsContract.Data.DATA1, json).build()
            // Nothing in the batch reaches the provider before this call; the writes of heavy
            // updaters have already happened and stay even if this call throws.
            App.getAppContext().contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
            true
        } catch (e: Exception) {
            Logger.logThrowable(e)
            false
        }
    }

    private companion object {
        const val METADATA_MIME = "vnd.android.cursor.item/dormezo"
    }

    /**
     * The cast lets one helper serve every type; callers pass only fields of the type they looked
     * the updater up by.
     */
    @Suppress("UNCHECKED_CAST")
    private fun updaterOf(type: SyncFieldType) = type.deviceFieldUpdater as DeviceFieldUpdater<SyncField>

    private fun photoList(field: SyncField): List<PhotoSyncField> = listOfNotNull(field as? PhotoSyncField)

    private fun loadRawContactIds(contactId: Long, defaultRawId: Long): RawContactIds {
        var fallback = defaultRawId
        val ids = RawContactIds(defaultRawId)
        App.getAppContext().contentResolver.query(
            ContactsContract.Data.CONTENT_URI,
            arrayOf(ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.MIMETYPE),
            ContactsContract.Data.CONTACT_ID + " = ?",
            arrayOf(contactId.toString()),
            null
        )?.use {
            while (it.moveToNext()) {
                val rawId = it.getLong(0)
                // A default id of 0 or less is replaced by the first raw id seen. Example: default
                // 0, then rows from raw contacts 15 and 22, gives 15.
                if (fallback <= 0L) fallback = rawId
                when (it.getString(1)) {
                    // The first raw contact seen for a mimetype wins; later rows of that kind do
                    // not change it.
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> if (ids.phoneRawId == 0L) ids.phoneRawId = rawId
                    CommonDataKinds.Email.CONTENT_ITEM_TYPE -> if (ids.emailRawId == 0L) ids.emailRawId = rawId
                    CommonDataKinds.Website.CONTENT_ITEM_TYPE -> if (ids.websiteRawId == 0L) ids.websiteRawId = rawId
                    CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> if (ids.addressRawId == 0L) ids.addressRawId = rawId
                    CommonDataKinds.Event.CONTENT_ITEM_TYPE -> if (ids.birthdateRawId == 0L) ids.birthdateRawId = rawId
                    CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> if (ids.photoRawId == 0L) ids.photoRawId = rawId
                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> if (ids.organizationRawId == 0L) ids.organizationRawId = rawId
                }
            }
        }
        // Unchanged when the default id was positive, or when the query found no rows or returned
        // null; in those cases the ids go back as loaded.
        if (fallback == defaultRawId) return ids
        // No known raw contact: the first raw contact of the contact takes new rows.
        return RawContactIds(fallback).also { copy ->
            copy.phoneRawId = ids.phoneRawId; copy.emailRawId = ids.emailRawId; copy.websiteRawId = ids.websiteRawId
            copy.addressRawId = ids.addressRawId; copy.birthdateRawId = ids.birthdateRawId
            copy.photoRawId = ids.photoRawId; copy.organizationRawId = ids.organizationRawId
        }
    }
}
