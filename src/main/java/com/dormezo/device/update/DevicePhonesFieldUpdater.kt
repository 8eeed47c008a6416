/*
 * Builds ContactsContract operations for a contact's phone numbers: a single delete that clears
 * every phone data row of the contact, and one insert per synced phone entry. The list is returned
 * unapplied, so the caller runs it and orders the delete against the inserts. Because isHeavy
 * returns false, phones travel as batch operations like the other light fields.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import com.dormezo.sync.sync_model.PhoneSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import org.apache.commons.lang3.NotImplementedException

class DevicePhonesFieldUpdater : DeviceFieldUpdater<PhoneSyncField> {
    override fun isHeavy(): Boolean {
        return false
    }

    /**
     * The selection filters on CONTACT_ID plus the phone MIME type, so phone rows of all raw
     * contacts aggregated under this contact are removed, while other kinds of data are kept.
     */
    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> {
        val builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))

        return listOf(builder.build())
    }

    override fun getUpdateOperation(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhoneSyncField>, extra: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        throw NotImplementedException("");
    }

    override fun getInsertOperation(rawContactIds: ContactUpdater.RawContactIds, syncFields: List<PhoneSyncField>, extra: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()

        // Each entry produces one insert operation, so an empty list returns no operations and
        // repeated numbers become separate rows.
        syncFields.forEach { phoneField ->
            var rawId = rawContactIds.phoneRawId
            // A zero phoneRawId falls back to defaultRawId. For example, phoneRawId 0 with
            // defaultRawId 7 writes the number under raw contact 7, while phoneRawId 9 keeps 9.
            if (rawId == 0L) {
                rawId = rawContactIds.defaultRawId
            }
            val builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneField.phone.number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneField.phone.type.phoneTypeNum)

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
