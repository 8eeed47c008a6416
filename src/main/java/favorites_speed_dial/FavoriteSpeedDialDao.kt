/*
 * Room data access for favorite_speed_dial rows, with Room implementing each declared query,
 * insert and update. Reads come back sorted by the order column. Single and bulk inserts replace a
 * row whose key conflicts. delete removes rows by a list of _id values and returns how many went.
 */
package favorites_speed_dial

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dormezo.db.favorites_speed_dial.FavoriteSpeedDialDTO

@Dao
abstract class FavoriteSpeedDialDao {

    /**
     * order is backquoted because ORDER is an SQL keyword.
     */
    @WorkerThread
    @Query("SELECT * FROM favorite_speed_dial ORDER BY `order` ASC")
    abstract fun getAll(): List<FavoriteSpeedDialDTO>

    /**
     * REPLACE deletes the conflicting row and inserts the new one, so inserting an item whose id
     * already exists overwrites it.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(item: FavoriteSpeedDialDTO): Long

    /** Returns one row id per item, in list order. */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: List<FavoriteSpeedDialDTO>): List<Long>

    @WorkerThread
    @Update
    abstract fun update(item: FavoriteSpeedDialDTO): Int

    @WorkerThread
    @Update
    abstract fun updateAll(items: Collection<FavoriteSpeedDialDTO>): Int

    @WorkerThread
    @Query("DELETE FROM favorite_speed_dial WHERE _id IN(:ids)")
    abstract fun delete(ids: LongArray): Int

    @WorkerThread
    @Query("DELETE FROM favorite_speed_dial")
    abstract fun deleteAll()
}
