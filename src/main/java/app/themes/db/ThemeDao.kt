/*
 * Room DAO that reads and bulk writes caller_id_themes rows; all its methods are marked for worker
 * threads.
 */
package app.themes.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal abstract class ThemeDao {

    /**
     * Returns at most one row because themeId has a unique index, or null when no row matches.
     */
    @WorkerThread
    @Query("SELECT * FROM caller_id_themes WHERE :themeId=themeId")
    abstract fun findByThemeId(themeId: String): ThemeEntity?

    @WorkerThread
    @Query("SELECT * FROM caller_id_themes")
    abstract fun getAll(): List<ThemeEntity>

    /**
     * On a conflicting rowId or themeId, the existing row is replaced.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(themes: Collection<ThemeEntity>)
}
