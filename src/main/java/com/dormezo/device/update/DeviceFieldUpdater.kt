package com.dormezo.device.update

import android.content.ContentProviderOperation
import com.dormezo.sync.sync_model.PhotoSyncField
import com.dormezo.sync.sync_model.SyncField

/**
 * Writes one kind of sync field to the device contacts provider. Light fields give batch
 * operations; heavy ones ([isHeavy]) are written at once through the immediate calls.
 */
interface DeviceFieldUpdater<T : SyncField> {
    fun isHeavy(): Boolean

    /** Removes every row of this kind from the aggregate contact. */
    fun getDeleteOperation(contactId: Long): List<ContentProviderOperation>

    fun getInsertOperation(rawContactIds: ContactUpdater.RawContactIds, syncFields: List<T>, extraProvidedData: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation>

    fun getUpdateOperation(contactId: Long, rawContactIds: ContactUpdater.RawContactIds, syncFields: List<T>, extraProvidedData: ContactUpdater.ExtraProvidedData): List<ContentProviderOperation>

    fun insertImmediately(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData)

    fun updateImmediately(rawContactIds: ContactUpdater.RawContactIds, syncField: List<PhotoSyncField>, extraProvidedData: ContactUpdater.ExtraProvidedData)
}
