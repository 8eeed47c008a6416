/*
 * Builds ContactsContract operations for a contact's email entries: one batch delete of every
 * email data row under the contact, and one insert per synced email entry attached to a raw
 * contact. The operations are only built here, not applied, so the caller decides when they run
 * and how deletes and inserts are ordered. isHeavy returns false, so emails are handled as batch
 * operations rather than immediate writes.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import com.dormezo.sync.sync_model.EmailSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import org.apache.commons.lang3.NotImplementedException

class DeviceEmailsFieldUpdater : DeviceFieldUpdater<EmailSyncField> {
    override fun isHeavy(): Boolean {
        return false
    }

    /**
     * The selection matches CONTACT_ID rather than a raw contact id, so it removes email rows from
     * every raw contact joined under that contact. Both values are passed as bound selection
     * arguments.
     */
    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> {
        val builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE))

        return listOf(builder.build())
    }

    override fun getUpdateOperation(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, syncField: List<EmailSyncField>, extra: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        throw NotImplementedException("");
    }

    override fun getInsertOperation(rawContactIds: ContactUpdater.RawContactIds, syncFields: List<EmailSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()

        // Each entry yields exactly one insert. An empty list therefore returns an empty operation
        // list, and duplicate entries produce duplicate rows.
        syncFields.forEach { emailField ->
            var rawId = rawContactIds.emailRawId
            // An emailRawId of zero means no raw contact is set for emails, so the row goes to
            // defaultRawId. For example, emailRawId 0 with defaultRawId 42 inserts under raw
            // contact 42.
            if (rawId == 0L) {
                rawId = rawContactIds.defaultRawId
            }
            val builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailField.email.type.emailTypeNum)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emailField.email.address)

            operations.add(builder.build())
        }

        return operations
    }

    override fun insertImmediately(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData) {
        throw NotImplementedException("");
    }

    override fun updateImmediately(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData) {
        throw NotImplementedException("");
    }
}
