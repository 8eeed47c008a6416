/*
 * Builds contacts-provider batch operations for a contact's birthday, stored as an Event row of
 * type TYPE_BIRTHDAY. Delete and update select rows by contact id, event MIME type and birthday
 * type, so other event types are untouched. Insert and update both take only the first sync field
 * and pass its birthdate through DateUtils.formatDate before writing START_DATE.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import app.util.DateUtils
import com.dormezo.device.update.ContactUpdater.ExtraProvidedData
import com.dormezo.device.update.ContactUpdater.RawContactIds
import com.dormezo.sync.sync_model.BirthdateSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.syncmeapp.App
import org.apache.commons.lang3.NotImplementedException

class DeviceBirthdateFieldUpdater : DeviceFieldUpdater<BirthdateSyncField> {
    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> {
        val deleteOp = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)

        // The birthday type is passed as a string selection argument, and the match covers the
        // birthday rows of every raw contact joined to the contact.
        deleteOp.withSelection(
            ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
            arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString()))

        return listOf(deleteOp.build())
    }

    override fun getInsertOperation(rawContactIds: RawContactIds, syncFields: List<BirthdateSyncField>, extraProvidedData: ExtraProvidedData):
        List<ContentProviderOperation> {
        // Only the first field is used, so syncFields must hold at least one entry and later
        // entries are ignored; birthdate must be non-null or the !! throws.
        val birthdateSyncField = syncFields[0]
        val formattedBirthdate = DateUtils.formatDate(App.instance, birthdateSyncField.birthdate!!)

        val insertBirthdateOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)

        // Uses birthdateRawId unless it is 0, otherwise defaultRawId; for example, 0 and 7 give
        // raw id 7.
        insertBirthdateOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactIds.birthdateRawId
            .takeIf { it != 0L } ?: rawContactIds.defaultRawId)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, formattedBirthdate)
            .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)

        return listOf(insertBirthdateOperation.build())
    }

    override fun getUpdateOperation(contactId: Long, rawContactIds: RawContactIds, syncFields: List<BirthdateSyncField>, extraProvidedData: ExtraProvidedData): List<ContentProviderOperation> {
        val syncField = syncFields[0]
        val formattedBirthdate = DateUtils.formatDate(App.instance, syncField.birthdate)
        val updateBirthdateOperation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)

        // Rewrites START_DATE in place on every matching birthday row and leaves their raw contact
        // and type unchanged; when no birthday row matches, the update changes nothing and adds no
        // row.
        updateBirthdateOperation.withSelection(
            ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
            arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY.toString()))
            .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, formattedBirthdate)

        return listOf(updateBirthdateOperation.build())
    }

    override fun isHeavy() = false

    override fun updateImmediately(rawContactIds: RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ExtraProvidedData) {
        throw NotImplementedException("")
    }

    override fun insertImmediately(rawContactIds: RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ExtraProvidedData) {
        throw NotImplementedException("")
    }
}
