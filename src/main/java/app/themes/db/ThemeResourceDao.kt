/*
 * Room DAO for caller_id_theme_resource rows. Each row holds a resource url and a deviceFilePath
 * that is null until a local file path is set. Callers can look up, observe, insert and delete
 * rows, and can record a path once a file is stored. The path decides whether findDownloadedByIds
 * returns a row.
 */
package app.themes.db

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
internal abstract class ThemeResourceDao {

    /**
     * Returns the number of rows deleted, 0 or 1. Themes that reference the row are removed
     * through the cascading foreign keys.
     */
    @WorkerThread
    @Query("DELETE FROM caller_id_theme_resource WHERE _id=:id")
    abstract fun deleteById(id: Long): Int

    @WorkerThread
    @Query("SELECT * FROM caller_id_theme_resource WHERE _id = :resourceId")
    abstract fun findById(resourceId: Long): ThemeResourceEntity?

    @AnyThread
    @Query("SELECT * FROM caller_id_theme_resource WHERE _id IN(:resourcesIds)")
    abstract fun observeByIds(resourcesIds: Collection<Long>): LiveData<List<ThemeResourceEntity>>

    /**
     * Ids whose row has no deviceFilePath yet are left out, so the result can be shorter than the
     * input.
     */
    @WorkerThread
    @Query("SELECT * FROM caller_id_theme_resource WHERE _id IN(:resourcesIds) AND deviceFilePath IS NOT NULL")
    abstract fun findDownloadedByIds(resourcesIds: Collection<Long>): List<ThemeResourceEntity>

    /**
     * Returns the row id of the inserted row; an entity with rowId 0 gets a new id.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(themeResourceDTO: ThemeResourceEntity): Long

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(themesResources: Collection<ThemeResourceEntity>)

    /**
     * After this call the row appears in findDownloadedByIds; an id with no row changes nothing.
     */
    @WorkerThread
    @Query("UPDATE caller_id_theme_resource SET deviceFilePath = :filePath WHERE _id = :id")
    abstract fun updateDeviceFilePath(id: Long, filePath: String)
}
