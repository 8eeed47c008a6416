/*
 * Builds contacts-provider batch operations for postal addresses: one delete that clears a
 * contact's postal rows, and one insert per sync field whose address is present, writing only the
 * address parts that are non-null.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import com.dormezo.device.update.ContactUpdater.ExtraProvidedData
import com.dormezo.device.update.ContactUpdater.RawContactIds
import com.dormezo.sync.sync_model.AddressSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import org.apache.commons.lang3.NotImplementedException

class DeviceAddressesFieldUpdater : DeviceFieldUpdater<AddressSyncField> {
    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> {
        val deleteSyncAddressesOperation = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
        // Rows are matched by contact id and the postal MIME type, so the delete removes the
        // postal rows of every raw contact joined to that contact.
        deleteSyncAddressesOperation.withSelection(
            ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
            arrayOf(contactId.toString(), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
        )
        return listOf(deleteSyncAddressesOperation.build())
    }

    override fun getInsertOperation(rawContactIds: RawContactIds, syncFields: List<AddressSyncField>, extra: ExtraProvidedData): List<ContentProviderOperation> {
        val operations = ArrayList<ContentProviderOperation>()

        // A field whose address is null adds no operation, so the result can be shorter than
        // syncFields and is empty for an empty list.
        syncFields.forEach { syncField ->
            syncField.address?.let { address ->
                val insertAddressOperation = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)

                // Uses the address raw contact unless its id is 0, which stands for none, and then
                // falls back to defaultRawId; for example, addressRawId 0 and defaultRawId 42 give
                // raw id 42.
                insertAddressOperation.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactIds.addressRawId
                    .takeIf { it != 0L } ?: (rawContactIds.defaultRawId))
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)

                // Each part is written only when non-null, so missing parts are left out of the
                // insert rather than stored as null; the address state goes to the provider's
                // REGION column.
                address.country?.let {
                    insertAddressOperation.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, it)
                }
                address.city?.let {
                    insertAddressOperation.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, it)
                }
                address.state?.let {
                    insertAddressOperation.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, it)
                }
                address.street?.let {
                    insertAddressOperation.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, it)
                }

                operations += insertAddressOperation.build()
            }
        }

        return operations
    }

    override fun getUpdateOperation(contactId: Long, rawContactIds: RawContactIds, syncField: List<AddressSyncField>, extra: ExtraProvidedData): List<ContentProviderOperation> {
        throw NotImplementedException("")
    }

    override fun updateImmediately(rawContactIds: RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ExtraProvidedData) {
        throw NotImplementedException("")
    }

    override fun insertImmediately(rawContactIds: RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ExtraProvidedData) {
        throw NotImplementedException("")
    }

    override fun isHeavy() = false
}
