/*
 * Declares blocking Room queries and inserts over the remind_me_later table, with Room supplying
 * the bodies; every method is marked for a worker thread.
 */
package remind_me_later

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dormezo.db.remind_me_later.RemindMeLaterDTO

@Dao
abstract class RemindMeLaterDao {

    /**
     * Returns the number of rows deleted, which is 0 when no row has the id.
     */
    @WorkerThread
    @Query("DELETE FROM remind_me_later WHERE _id = :id")
    abstract fun deleteById(id: Long): Int

    @WorkerThread
    @Query("DELETE FROM remind_me_later WHERE _id IN(:ids)")
    abstract fun deleteByIds(ids: Collection<Long>): Int

    /**
     * Returns null when no row has that id.
     */
    @WorkerThread
    @Query("SELECT * FROM remind_me_later WHERE _id= :id")
    abstract fun findById(id: Long): RemindMeLaterDTO?

    @WorkerThread
    @Query("SELECT * FROM remind_me_later WHERE phone_number = :phoneNumber")
    abstract fun findByPhoneNumber(phoneNumber: String): RemindMeLaterDTO?

    @WorkerThread
    @Query("SELECT * FROM remind_me_later ORDER BY remind_time ASC")
    abstract fun findAll(): List<RemindMeLaterDTO>

    /**
     * With ABORT, any record whose key already exists makes the insert throw. The ids come back in
     * the collection's order.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract fun insertAllAndReturnIds(records: Collection<RemindMeLaterDTO>): Array<Long>

    /**
     * With REPLACE, an existing row with the same key is removed and this record takes its place.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAndReturnId(record: RemindMeLaterDTO): Long
}
