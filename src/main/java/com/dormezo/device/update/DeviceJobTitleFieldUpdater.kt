/*
 * Builds the contacts provider operations for the job title column of a contact's organization
 * row. Insert adds a row holding only TITLE on the raw contact that already owns an organization
 * row, falling back to the default raw contact. Update and delete match all organization rows of
 * the aggregate contact by contact id and mimetype, and write the new title or null into TITLE.
 * isHeavy is false, so ContactUpdater puts its operations in the batch and never calls the
 * immediate methods.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Organization
import com.dormezo.device.update.ContactUpdater.ExtraProvidedData
import com.dormezo.device.update.ContactUpdater.RawContactIds
import com.dormezo.sync.sync_model.JobTitleSyncField
import com.dormezo.sync.sync_model.PhotoSyncField
import org.apache.commons.lang3.NotImplementedException

/**
 * Writes the organization's TITLE column. Company and job title share one organization row, so
 * delete clears only this column.
 */
class DeviceJobTitleFieldUpdater : DeviceFieldUpdater<JobTitleSyncField> {
    override fun isHeavy() = false

    /**
     * Only TITLE is cleared; the company and the row itself remain.
     */
    override fun getDeleteOperation(contactId: Long): List<ContentProviderOperation> =
        listOf(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(SELECTION, arrayOf(contactId.toString(), Organization.CONTENT_ITEM_TYPE))
            .withValue(Organization.TITLE, null)
            .build())

    override fun getInsertOperation(rawContactIds: RawContactIds, syncFields: List<JobTitleSyncField>, extraProvidedData: ExtraProvidedData): List<ContentProviderOperation> {
        // A value of 0 means no raw contact holds an organization row yet. Example:
        // organizationRawId 0 and defaultRawId 7 give raw contact 7.
        val rawId = rawContactIds.organizationRawId.takeIf { it != 0L } ?: rawContactIds.defaultRawId
        return listOf(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
            .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
            .withValue(Organization.TITLE, syncFields[0].jobTitle)
            .build())
    }

    /**
     * Writes syncFields[0] alone, throws on an empty list, and sets the same title on each matched
     * organization row.
     */
    override fun getUpdateOperation(contactId: Long, rawContactIds: RawContactIds, syncFields: List<JobTitleSyncField>, extraProvidedData: ExtraProvidedData): List<ContentProviderOperation> =
        listOf(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
            .withSelection(SELECTION, arrayOf(contactId.toString(), Organization.CONTENT_ITEM_TYPE))
            .withValue(Organization.TITLE, syncFields[0].jobTitle)
            .build())

    override fun insertImmediately(rawContactIds: RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ExtraProvidedData) {
        throw NotImplementedException("")
    }

    override fun updateImmediately(rawContactIds: RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ExtraProvidedData) {
        throw NotImplementedException("")
    }

    private companion object {
        const val SELECTION = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
    }
}
