package com.dormezo.device.update

import android.content.ContentProviderOperation
import com.dormezo.sync.sync_model.SyncField

/**
 * Writes several sync field types that share one data row of the contacts provider, so that
 * their changes go out as one operation instead of one per field.
 */
interface AggregatedFieldUpdater {
    /** Collects the new value of one of this updater's field types. */
    fun addField(syncField: SyncField)

    fun hasFields(): Boolean

    /**
     * The operations writing the collected values: an update of the existing row when
     * rowExists, else an insert. The collected values are kept until [clear].
     */
    fun getOperations(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, rowExists: Boolean): List<ContentProviderOperation>

    fun clear()
}
