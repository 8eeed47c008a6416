/*
 * Builds or refreshes the sync metadata stored on a contact from one batch of changes in a
 * ContactUpdatesHolder. It reuses the contact's existing metadata and header, or creates both with
 * a fresh random internal id. It then writes the changes into a SyncFieldsContainer in a fixed
 * sequence: single-field deletes, collection deletes, adds, updates, per-type collection writes
 * and then not-allowed fields. Because of this sequence, a later write for a field type comes
 * after an earlier one. When the photo changed, it also records a CRC of the photo bytes, and it
 * returns the metadata object with the container attached.
 */
package com.dormezo.device.update

import android.annotation.SuppressLint
import android.net.Uri
import android.provider.ContactsContract
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncField
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.sync.sync_model.SyncFieldsContainer
import com.dormezo.sync.sync_model.extractors.ISyncFieldCollectionExtractor
import com.dormezo.sync.sync_model.extractors.ISyncFieldExtractor
import com.dormezo.syncmeapp.App
import com.dormezo.utils.images.StreamCRCHelper
import contacts.DeviceContactOperations
import logging.Logger
import app.util.NetworkUtils.closeQuietly
import java.io.InputStream
import java.util.Calendar
import java.util.UUID

object MetadataHelper {

    /**
     * JvmOverloads gives Java callers a two-argument form with photoUri null. The declared
     * exceptions come from the reflective newInstance calls on handler classes.
     */
    @JvmOverloads
    @SuppressLint("MissingPermission")
    @Throws(InstantiationException::class, IllegalAccessException::class)
    fun updateMetaData(
        syncContactHolder: SyncContactHolder,
        contactUpdatesHolder: ContactUpdatesHolder,
        photoUri: Uri? = null): DeviceCustomData {
        val contact = syncContactHolder.contact

        var deviceCustomData: DeviceCustomData? = contact.metadata
        var deviceCustomDataHeader: DeviceCustomData.Header? = deviceCustomData?.header
        // When the header is missing, the whole metadata object is replaced, so any container the
        // old object held is not carried over.
        if (deviceCustomData == null || deviceCustomDataHeader == null) {
            deviceCustomData = DeviceCustomData()
            deviceCustomDataHeader = DeviceCustomData.Header()
            deviceCustomDataHeader.internalId = UUID.randomUUID().toString()
        }

        // The updated time and the updates holder are stored only when something changed. The
        // matched networks below are overwritten on every call.
        if (contactUpdatesHolder.isAnyChange) {
            deviceCustomDataHeader.setSyncDataDateUpdated(Calendar.getInstance().timeInMillis)
            deviceCustomDataHeader.setSyncUpdatesHolder(contactUpdatesHolder)
        }

        deviceCustomDataHeader.matches = syncContactHolder.matchedNetworks

        deviceCustomData.header = deviceCustomDataHeader

        val syncFieldsContainer = deviceCustomData.syncFieldsContainer ?: SyncFieldsContainer()

        for (syncFieldToDelete in contactUpdatesHolder.deletes) {
            // One handler is instantiated per field through its no-argument constructor. Passing
            // null to setValue clears that field type in the container.
            val extractor = syncFieldToDelete.type.syncFieldHandlerClass.newInstance() as ISyncFieldExtractor<SyncField>
            extractor.setValue(syncFieldsContainer, null)
        }

        for (collectionToDelete in contactUpdatesHolder.collectionsToDelete) {
            // Only element 0 decides the handler, so each collection is expected to be non-empty
            // and to hold a single field type. An empty list would throw here.
            val extractor = collectionToDelete[0].type.syncFieldHandlerClass.newInstance() as ISyncFieldCollectionExtractor<SyncField>
            extractor.setValue(syncFieldsContainer, null)
        }

        for (addedSyncField in contactUpdatesHolder.added) {
            val extractor = addedSyncField.type.syncFieldHandlerClass.newInstance() as ISyncFieldExtractor<SyncField>
            extractor.setValue(syncFieldsContainer, addedSyncField)
        }

        for (updatesSyncField in contactUpdatesHolder.updates) {
            val extractor = updatesSyncField.type.syncFieldHandlerClass.newInstance() as ISyncFieldExtractor<SyncField>
            // Updates whose source is the address book are skipped, although a handler is still
            // created for them.
            if (updatesSyncField.dataSource != DataSource.ADDRESS_BOOK) {
                extractor.setValue(syncFieldsContainer, updatesSyncField)
            }
        }

        // Groups the collections by field type so each type gets a single setValue call with all
        // its fields. For example, two collections of one type with 2 and 3 fields become one list
        // of 5.
        val collectionTypesToUpdate = HashMap<SyncFieldType, MutableList<SyncField>>()

        for (collectionToUpdate in contactUpdatesHolder.collectionUpdates) {
            val fieldType = collectionToUpdate[0].type
            val syncFields: MutableList<SyncField> = collectionTypesToUpdate[fieldType] ?: mutableListOf()
            syncFields.addAll(collectionToUpdate)
            collectionTypesToUpdate[fieldType] = syncFields
        }

        // new collections that are not allowed to be updated later are merged into the same per-type lists
        for (collectionNotToUpdate in contactUpdatesHolder.newNotAllowedToBeUpdatedCollections) {
            val fieldType = collectionNotToUpdate[0].type
            val syncFields: MutableList<SyncField> = collectionTypesToUpdate[fieldType] ?: mutableListOf()
            syncFields.addAll(collectionNotToUpdate)
            collectionTypesToUpdate[fieldType] = syncFields
        }

        for (entry in collectionTypesToUpdate) {
            val type = entry.key
            val collectionToUpdate = entry.value
            val extractor = type.syncFieldHandlerClass.newInstance() as ISyncFieldCollectionExtractor<SyncField>
            extractor.setValue(syncFieldsContainer, collectionToUpdate)
        }

        // Not-allowed fields are written last, after every other change for their type.
        for (notAllowedSyncField in contactUpdatesHolder.notAllowedFields) {
            val extractor = notAllowedSyncField.type.syncFieldHandlerClass.newInstance() as ISyncFieldExtractor<SyncField>
            extractor.setValue(syncFieldsContainer, notAllowedSyncField)
        }

        // save the CRC of the photo bytes (read from photoUri when the contact has no display image stream)
        if (contactUpdatesHolder.isFieldUpdated(SyncFieldType.PHOTO)) {
            val syncFieldPhoto = syncFieldsContainer.bigPhoto
            if (syncFieldPhoto != null) {
                var photoInputStream: InputStream? = null
                try {
                    photoInputStream = DeviceContactOperations.openDisplayImage(
                        syncContactHolder.contact.contactKey!!,
                        false)
                    // The device display image is tried first. If there is none, the PHOTO blob of
                    // the first row at photoUri is used. If there is no stream, no uri, no cursor
                    // or no row, the CRC becomes null.
                    val crc = if (photoInputStream != null) StreamCRCHelper.getCRC(photoInputStream) else if (photoUri != null) {
                        val cursor = App.getInstance().contentResolver.query(photoUri, arrayOf(ContactsContract.CommonDataKinds.Photo.PHOTO),
                            null, null, null)
                        cursor?.use {
                            if (it.moveToFirst()) {
                                StreamCRCHelper.getCRC(it.getBlob(0))
                            } else {
                                null
                            }
                        }
                    } else {
                        null
                    }
                    // A null result overwrites any CRC stored earlier.
                    syncFieldPhoto.crc = crc
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                } finally {
                    // The stream is closed here, and the cursor is closed by use.
                    closeQuietly(photoInputStream)
                }
            }
        }

        // Reassigned because the container may be a new instance created above.
        deviceCustomData.syncFieldsContainer = syncFieldsContainer

        return deviceCustomData
    }
}
