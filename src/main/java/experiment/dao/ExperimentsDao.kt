/*
 * Room access to the experiments table: reads all rows, bulk-inserts with replace, and deletes
 * rows by _id, experiment id or level. updateExperiments wraps its insert and delete in one
 * transaction, so both apply or neither does.
 */
package experiment.dao

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.dormezo.ab_testing.dormezo_server.ExperimentsManager

@Dao
abstract class ExperimentsDao {
    @WorkerThread
    @Query("SELECT * FROM experiments")
    abstract fun getAllExperiments(): List<ExperimentEntity>

    /**
     * With REPLACE, an entity whose _id or experimentId already exists removes the old row and
     * inserts this one. The returned array holds the new row ids.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertExperiments(items: Collection<ExperimentEntity>): Array<Long>

    @WorkerThread
    @Query("DELETE FROM experiments WHERE _id IN(:dbIds)")
    abstract fun deleteByDbIds(dbIds: Collection<Long>)

    @WorkerThread
    @Query("DELETE FROM experiments where experimentId IN(:experimentIds)")
    abstract fun deleteByExperimentIds(experimentIds: HashSet<String>)

    @WorkerThread
    @Query("DELETE FROM experiments where experimentLevel=:experimentLevelValue")
    abstract fun deleteByLevel(experimentLevelValue: Int)

    @WorkerThread
    @Transaction
    open fun updateExperiments(experimentsToAddOrUpdateIntoDb: ArrayList<ExperimentEntity>, experimentsIdsToDelete: HashSet<String>) {
        // When there is nothing to insert, only the deletions run.
        // Inserts run before deletes, so an id present in both lists ends up deleted.
        if (!experimentsToAddOrUpdateIntoDb.isEmpty()) {
            insertExperiments(experimentsToAddOrUpdateIntoDb)
        }
        if (!experimentsIdsToDelete.isEmpty()) {
            deleteByExperimentIds(experimentsIdsToDelete)
        }
    }

    /**
     * deleteByLevel matches rows on the level's typeNumber, the integer kept in the
     * experimentLevel column.
     */
    fun deleteExperimentsOfLevel(experimentLevel: ExperimentsManager.ExperimentLevel) {
        deleteByLevel(experimentLevel.typeNumber)
    }
}
