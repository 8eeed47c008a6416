/*
 * Builds ContactsContract operations for a contact's websites: one delete that clears every
 * website data row of the contact, and one insert per synced website entry. The operations are
 * returned to the caller without being applied, so the caller controls when they run and in what
 * order. isHeavy returns false, so websites are treated as light batch fields like emails and
 * phones.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.WebsiteSyncField
import org.apache.commons.lang3.NotImplementedException

class DeviceWebsitesFieldUpdater : DeviceFieldUpdater<WebsiteSyncField> {
    override fun isHeavy(): Boolean {
        return false
    }

    /**
     * The selection uses CONTACT_ID and the website MIME type as bound arguments, so website rows
     * across all raw contacts of the contact are deleted and other data kinds stay untouched.
     */
    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> {
        val builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE))

        return listOf(builder.build())
    }

    override fun getUpdateOperation(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, syncField: List<WebsiteSyncField>, extra: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        throw NotImplementedException("");
    }

    override fun getInsertOperation(rawContactIds: ContactUpdater.RawContactIds, syncFields: List<WebsiteSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()

        // One insert is built per entry. An empty list returns an empty list, and duplicate
        // websites become duplicate rows.
        syncFields.forEach { websiteField ->
            var rawId = rawContactIds.websiteRawId
            // A websiteRawId of zero falls back to defaultRawId. For example, websiteRawId 0 with
            // defaultRawId 15 inserts under raw contact 15, while any nonzero id is kept as is.
            if (rawId == 0L) {
                rawId = rawContactIds.defaultRawId
            }
            val builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Website.URL, websiteField.website.address)
                    .withValue(ContactsContract.CommonDataKinds.Website.TYPE, websiteField.website.type.websiteTypeNum)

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
