/*
 * A Room DAO for the auto-reply exclusion list. Callers use hasPending(), which turns the row
 * count for a number into a yes or no.
 */
package missed_call_assistant_auto_reply_exclusion_list

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Query

@Dao
abstract class MissedCallAssistantAutoReplyExclusionListDao {

    /**
     * Counts the rows with exactly this phone number text, so the number must be stored in the
     * same format.
     */
    @WorkerThread
    @Query("SELECT COUNT(*) FROM missed_call_assistant_auto_reply_exclusion_list WHERE phone_number = :phoneNumber")
    protected abstract fun countByPhoneNumber(phoneNumber: String): Int

    /** True when the number is on the auto-reply exclusion list. */
    @WorkerThread
    fun hasPending(phoneNumber: String): Boolean = countByPhoneNumber(phoneNumber) > 0
}
