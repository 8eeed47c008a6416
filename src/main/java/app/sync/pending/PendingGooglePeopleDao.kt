/*
 * Room data access for pending_google_people_to_delete rows: inserts them, reads them by email and
 * deletes given rows.
 */
package app.sync.pending

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class PendingGooglePeopleDao {

    /**
     * A row whose primary key already exists is overwritten rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @WorkerThread
    abstract fun insertItems(pendingList: Collection<PendingGooglePeopleToDeleteDTO>)

    /**
     * Returns every row with exactly this email, or an empty list when none match.
     */
    @Query("SELECT * FROM pending_google_people_to_delete WHERE email=:email")
    @WorkerThread
    abstract fun findByEmail(email: String): List<PendingGooglePeopleToDeleteDTO>

    /**
     * Room matches the rows to delete by primary key.
     */
    @Delete
    @WorkerThread
    abstract fun deleteItems(pendingList: Collection<PendingGooglePeopleToDeleteDTO>)
}
