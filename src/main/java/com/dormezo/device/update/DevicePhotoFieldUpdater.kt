/*
 * Writes a contact's photo straight to the contacts provider instead of returning batch
 * operations. It reads the image file from the extra data, packs its bytes into a photo data row,
 * then updates the raw contact's existing photo row or inserts a new one. Both the insert and the
 * update entry points go through the same insert-or-update path, so choosing between them does not
 * change the result. isHeavy returns true for this immediate handling, while the delete operation
 * is still returned for batching.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.provider.ContactsContract
import app.util.NetworkUtils
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.syncmeapp.App
import java.io.FileInputStream
import org.apache.commons.lang3.NotImplementedException

class DevicePhotoFieldUpdater : DeviceFieldUpdater<PhotoSyncField> {
    override fun isHeavy(): Boolean {
        return true
    }

    /**
     * Returns null when no image file is given or reading it throws, and insertOrUpdate then
     * writes nothing. On success the file is deleted right after its bytes are read, so each file
     * feeds at most one write.
     */
    private fun getContentValues(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData): ContentValues? {
        extraProvidedData.imageFile?.let { imageFile ->
            var bytes: ByteArray? = null

            var fis: FileInputStream? = null
            try {
                fis = FileInputStream(imageFile)
                bytes = fis.readBytes()
                imageFile.delete()
            } catch (e: Exception) {
                NetworkUtils.closeQuietly(fis)
                return null
            }

            val values = ContentValues()
            // Uses the same zero-means-unset fallback as the other updaters: a photoRawId of 0
            // targets defaultRawId instead.
            val photoRawId = if (rawContactIds.photoRawId == 0L) rawContactIds.defaultRawId else rawContactIds.photoRawId
            values.put(ContactsContract.Data.RAW_CONTACT_ID, photoRawId)
            // Setting IS_SUPER_PRIMARY to 1 marks this photo row as the primary one for the whole
            // aggregated contact.
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes)
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)

            // Closes the stream on the success path. The catch branch closes it separately before
            // returning null.
            NetworkUtils.closeQuietly(fis)

            return values
        }
        return null
    }

    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> {
        val builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE))

        return listOf(builder.build())
    }

    override fun getInsertOperation(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        throw NotImplementedException("");
    }

    override fun getUpdateOperation(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        throw NotImplementedException("");
    }

    override fun insertImmediately(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData) {
        insertOrUpdate(rawContactIds, syncField, extraProvidedData)
    }

    override fun updateImmediately(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData) {
        insertOrUpdate(rawContactIds, syncField, extraProvidedData)
    }

    // Returns the _id of the existing photo data row of the raw contact, or -1 if there is none
    private fun getRawNumber(rawContactIds: ContactUpdater.RawContactIds): Int {
        // The raw id must be chosen exactly as in getContentValues, or the lookup would search a
        // different raw contact than the one the values are written to.
        val photoRawId = if (rawContactIds.photoRawId == 0L) rawContactIds.defaultRawId else rawContactIds.photoRawId
        val selection = ContactsContract.Data.RAW_CONTACT_ID + " = " + photoRawId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'"
        App.appContext.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                null,
                selection,
                null,
                null)?.use {
            // Only the first matching photo row is used. If the raw contact has several, only that
            // one gets updated.
            if (it.moveToFirst()) {
                return it.getInt(it.getColumnIndex("_id"))
            }
        }
        // Returns -1 both when no photo row matches and when the query returns a null cursor.
        return -1
    }

    private fun insertOrUpdate(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData) {
        // Reads and deletes the image before the lookup. With no usable image, the method returns
        // before touching the provider at all.
        val contentValues = getContentValues(rawContactIds, syncField, extraProvidedData) ?: return
        val rawNumber = getRawNumber(rawContactIds)

        // When a row was found, it is updated in place by its _id. A result of -1 means none
        // exists, so a new photo row is inserted instead.
        if (rawNumber >= 0) {
            App.appContext.contentResolver.update(ContactsContract.Data.CONTENT_URI, contentValues, "_id = $rawNumber", null)
        } else {
            App.appContext.contentResolver.insert(ContactsContract.Data.CONTENT_URI, contentValues)
        }
    }
}
