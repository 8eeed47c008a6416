/*
 * Declares the Room queries for the pending_auto_reply table, keyed by phone number. It combines
 * the protected find and delete into removeByPhoneNumber, which runs both in one transaction so
 * the read and the delete commit together.
 */
package pending_missed_call_auto_reply

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dormezo.db.pending_missed_call_auto_reply.PendingMissedCallAutoReplyDTO

@Dao
abstract class PendingMissedCallAutoReplyDao {

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(item: PendingMissedCallAutoReplyDTO): Long

    @WorkerThread
    @Query("SELECT * FROM pending_auto_reply WHERE phone_number = :phoneNumber")
    protected abstract fun findByPhoneNumber(phoneNumber: String): List<PendingMissedCallAutoReplyDTO>

    @WorkerThread
    @Query("DELETE FROM pending_auto_reply WHERE phone_number = :phoneNumber")
    protected abstract fun deleteByPhoneNumber(phoneNumber: String): Int

    @WorkerThread
    @Query("DELETE FROM pending_auto_reply")
    abstract fun deleteAll()

    /** Removes the pending replies of the number and returns the removed rows. */
    @WorkerThread
    @Transaction
    open fun removeByPhoneNumber(phoneNumber: String): List<PendingMissedCallAutoReplyDTO> {
        val items = findByPhoneNumber(phoneNumber)
        // An empty lookup skips the DELETE, so a number with no pending reply causes no write.
        if (items.isNotEmpty()) {
            deleteByPhoneNumber(phoneNumber)
        }
        return items
    }
}
