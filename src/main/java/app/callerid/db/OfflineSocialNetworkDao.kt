/*
 * Queries, upserts and bulk-replaces the offline_social_networks table.
 */
package app.callerid.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class OfflineSocialNetworkDao {
    /**
     * Returns an empty list, not null, when the number has no rows.
     */
    @WorkerThread
    @Query("SELECT * FROM offline_social_networks WHERE phone_number= :phoneNumber")
    abstract fun getByPhoneNumber(phoneNumber: String): List<OfflineSocialNetwork>

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: Collection<OfflineSocialNetwork>)

    @WorkerThread
    @Query("DELETE FROM offline_social_networks")
    abstract fun deleteAll()

    /**
     * The delete and the insert share one transaction, so a failed insert keeps the old rows. An
     * empty collection simply clears the table.
     */
    @WorkerThread
    @Transaction
    open fun replaceAll(items: Collection<OfflineSocialNetwork>) {
        deleteAll()
        insertAll(items)
    }
}
