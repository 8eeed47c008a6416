/*
 * Maps sync field types to shared aggregated-field updaters in two steps, field type to an integer
 * updater type and then that integer to one updater instance, so COMPANY and JOB_TITLE share a
 * single OrganizationFieldUpdater.
 */
package com.dormezo.device.update

import android.util.SparseArray
import app.collections.CollectionUtils
import com.dormezo.sync.sync_model.SyncFieldType

/**
 * Handle aggregation of organization field
 */
class AggregationHandler {
    private val mFieldToUpdaterTypeMap = HashMap<SyncFieldType, Int>()
    private val mTypesToUpdaterMap = SparseArray<AggregatedFieldUpdater>()

    init {
        //define organization aggregated field
        mFieldToUpdaterTypeMap[SyncFieldType.COMPANY] = ORG_UPDATER_TYPE
        mFieldToUpdaterTypeMap[SyncFieldType.JOB_TITLE] = ORG_UPDATER_TYPE
        mTypesToUpdaterMap.put(ORG_UPDATER_TYPE, OrganizationFieldUpdater())
    }

    fun getAllUpdaters(): Collection<AggregatedFieldUpdater> = CollectionUtils.valuesToList(mTypesToUpdaterMap)!!

    /**
     * Throws when syncFieldType has no mapping, because of the !! on the first lookup, so check
     * shouldBeAggregated first.
     */
    fun getUpdater(syncFieldType: SyncFieldType): AggregatedFieldUpdater? =
        mTypesToUpdaterMap.get(mFieldToUpdaterTypeMap[syncFieldType]!!)

    fun shouldBeAggregated(syncFieldType: SyncFieldType) = syncFieldType in mFieldToUpdaterTypeMap

    companion object {
        //updater type should be unique number
        private const val ORG_UPDATER_TYPE = 1
    }
}
