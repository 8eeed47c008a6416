/*
 * Gathers a contact's company and job title and writes them with one organization-row operation.
 * addField keeps the latest value of each kind. getOperations turns what was collected into an
 * update or an insert, chosen by the caller through rowExists. clear empties both slots so the
 * instance can collect for the next contact.
 */
package com.dormezo.device.update

import android.content.ContentProviderOperation
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Organization
import com.dormezo.sync.sync_model.CompanySyncField
import com.dormezo.sync.sync_model.JobTitleSyncField
import com.dormezo.sync.sync_model.SyncField

/**
 * Writes company and job title together into the contact's organization row.
 */
class OrganizationFieldUpdater : AggregatedFieldUpdater {
    private var company: CompanySyncField? = null
    private var jobTitle: JobTitleSyncField? = null

    /**
     * A second field of the same kind replaces the first; any other field type throws.
     */
    override fun addField(syncField: SyncField) {
        when (syncField) {
            is CompanySyncField -> company = syncField
            is JobTitleSyncField -> jobTitle = syncField
            else -> throw IllegalArgumentException("not an organization field: $syncField")
        }
    }

    override fun hasFields(): Boolean = company != null || jobTitle != null

    override fun getOperations(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, rowExists: Boolean): List<ContentProviderOperation> {
        if (!hasFields()) return emptyList()
        // The update matches every organization row of the aggregate contact by contact id and
        // mimetype.
        val builder = if (rowExists) {
            ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                .withSelection(SELECTION, arrayOf(contactId.toString(), Organization.CONTENT_ITEM_TYPE))
        } else {
            val rawId = rawContactIds.organizationRawId.takeIf { it != 0L } ?: rawContactIds.defaultRawId
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
                .withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
        }
        // Only collected columns are set, so an update with just a job title leaves COMPANY as it
        // is.
        company?.let { builder.withValue(Organization.COMPANY, it.company) }
        jobTitle?.let { builder.withValue(Organization.TITLE, it.jobTitle) }
        return listOf(builder.build())
    }

    override fun clear() {
        company = null
        jobTitle = null
    }

    private companion object {
        const val SELECTION = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
    }
}
