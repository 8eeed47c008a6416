/*
 * Loads one cached caller together with its related data, and swaps in a whole new set of callers.
 * replaceAll writes the callers, then their attached locations through GeoLocationDao, then their
 * social networks through CallerIdDBManager, all inside one Room transaction.
 */
package app.callerid.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.db.DBProvider
import logging.Logger

@Dao
abstract class OfflineCallerIdDao {

    /**
     * Rows whose name is null are treated as missing.
     */
    @WorkerThread
    @Query("SELECT * FROM offline_caller_id WHERE phone_number = :phoneNumber AND name IS NOT NULL")
    protected abstract fun getByPhoneNumber(phoneNumber: String): OfflineCallerId?


    @WorkerThread
    @Transaction
    open fun getEnrichedByPhoneNumber(phoneNumber: String): OfflineCallerId?{
        val offlineCallerId = getByPhoneNumber(phoneNumber)
        if(offlineCallerId != null){
            offlineCallerId.socialNetworks = CallerIdDBManager.getOfflineSocialNetworksByPhone(phoneNumber)?.toMutableList()
            CallerIdDBManager.addSuggestedNameToContactIdEntity(offlineCallerId)
            offlineCallerId.geoLocation = CallerIdDBManager.getGeoLocation(offlineCallerId.phoneNumber)
            offlineCallerId.premiumMetadata = CallerIdDBManager.getPremiumMetadata(offlineCallerId.phoneNumber)
        }

        return offlineCallerId
    }


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: Collection<OfflineCallerId>)

    @WorkerThread
    @Query("DELETE FROM offline_caller_id")
    protected abstract fun deleteAll()

    @WorkerThread
    @Transaction
    open fun replaceAll(offlineCallerIdDTOS: List<OfflineCallerId>?) {
        // A null or empty list leaves every table as it was.
        if (!offlineCallerIdDTOS.isNullOrEmpty())
        try {
            deleteAll()
            insertAll(offlineCallerIdDTOS)

            // The list is reversed so that take keeps the last entries. With 500 callers carrying
            // locations, the locations of the final 300 survive, newest first, and insertCapped
            // then replaces the whole table.
            var list = offlineCallerIdDTOS.asReversed().mapNotNull { it.geoLocation }.take(GeoLocationDao.MAX_COUNTRIES_COUNT)
            DBProvider.instance.database.geoLocationDao.insertCapped(list)

            // Networks from every caller are collected into one list. Callers with a null list add
            // nothing.
            val socialNetworks = mutableListOf<OfflineSocialNetwork>()
            offlineCallerIdDTOS.forEach { offlineCallerId ->
                offlineCallerId.socialNetworks?.forEach {  socialNetworks.add(it) }
            }

            CallerIdDBManager.insertOfflineSocialNetworks(socialNetworks);
        } catch (e: Exception) {
            Logger.logThrowable(e)
        }
    }

}
