/*
 * Reads and writes GeoLocation2 rows and keeps batch loads within MAX_COUNTRIES_COUNT.
 * insertCapped sends a batch either to a plain upsert or to a transactional replaceAll that
 * empties the table first.
 */
package app.callerid.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
abstract class GeoLocationDao {
    companion object {
        const val MAX_COUNTRIES_COUNT = 300
    }

    @Query("SELECT * FROM geo_location WHERE phone_number= :phoneNumber")
    @WorkerThread
    abstract fun getByPhoneNumber(phoneNumber: String): GeoLocation2?;

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertAll(items: Collection<GeoLocation2>)

    @WorkerThread
    fun insertCapped(items: List<GeoLocation2>){
        if (items.isEmpty())
            return

        // At 300 or more items the table is emptied and only the last 300 are kept. Smaller
        // batches upsert by phone_number on top of the existing rows.
        if (items.size>= MAX_COUNTRIES_COUNT){
            replaceAll(items.takeLast(MAX_COUNTRIES_COUNT))
        } else{
            insertAll(items)
        }
    }


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    abstract fun insert(item: GeoLocation2): Long


    @Query("DELETE FROM geo_location")
    @WorkerThread
    protected abstract fun deleteAll()

    @WorkerThread
    @Transaction
    protected open fun replaceAll(items: List<GeoLocation2>){
        deleteAll()
        if (items.isEmpty())
            return

        if (items.size> MAX_COUNTRIES_COUNT){
            insertAll(items.takeLast(MAX_COUNTRIES_COUNT))
        } else{
            insertAll(items)
        }

    }

    @WorkerThread
    @Query("SELECT * FROM geo_location")
    abstract fun getAll(): List<GeoLocation2>;
}
