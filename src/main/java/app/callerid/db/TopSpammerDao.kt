/*
 * Reads and writes top_spammers, exposes the table as LiveData and merges fresh lists into it.
 * mergeAll matches incoming rows to stored ones by phone number, so a stored row keeps its id and
 * blocked flag. deleteByPhoneNumbers splits large deletes into batches within one transaction.
 */
package app.callerid.db

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
abstract class TopSpammerDao {

    @WorkerThread
    @Query("SELECT * FROM top_spammers WHERE phone_number= :phoneNumber")
    abstract fun getByPhoneNumber(phoneNumber: String): TopSpammer?

    @WorkerThread
    @Query("SELECT * FROM top_spammers")
    abstract fun getAll(): List<TopSpammer>

    /**
     * The LiveData runs its query off the main thread and emits again whenever the table changes.
     */
    @AnyThread
    @Query("SELECT * FROM top_spammers")
    abstract fun observeAll(): LiveData<List<TopSpammer>>

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(item: TopSpammer): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: Collection<TopSpammer>)

    @WorkerThread
    @Query("DELETE FROM top_spammers WHERE phone_number IN (:phoneNumbersToRemove)")
    protected abstract fun deleteByPhoneNumberList(phoneNumbersToRemove: Collection<String>): Int

    @WorkerThread
    @Transaction
    open fun deleteByPhoneNumbers(phoneNumbersToRemove: Set<String>){
        if(phoneNumbersToRemove.isEmpty())
            return

        // SQLite's default limit is 999 bound parameters per statement. For example, 2500 numbers
        // become three deletes of 999, 999 and 502.
        phoneNumbersToRemove.asSequence().chunked(999).forEach {
            deleteByPhoneNumberList(it)
        }
    }

    @WorkerThread
    @Update
    abstract fun update(item: TopSpammer): Int

    @WorkerThread
    @Query("UPDATE top_spammers SET is_blocked = :block WHERE _id = :topSpammersDTOId")
    abstract fun updateBlockedById(topSpammersDTOId: Long, block: Boolean): Int

    @WorkerThread
    fun updateBlocked(topSpammersDTO: TopSpammer, block: Boolean): Boolean {
        // True only when a row with that id existed. The passed object's own isBlocked is left
        // unchanged.
        return (updateBlockedById(topSpammersDTO.id, block) > 0)
    }

    @WorkerThread
    @Transaction
    open fun mergeAll(topSpammers: List<TopSpammer>) {
        val topSpammersInDb = getAll()
        if (topSpammersInDb.isEmpty()) {
            insertAll(topSpammers)

        } else {
            val map = HashMap<String, TopSpammer>(topSpammersInDb.size)
            topSpammersInDb.forEach {
                map[it.phoneNumber] = it
            }

            // Stored rows missing from the new list are kept. The incoming objects are changed in
            // place. A phone number listed twice updates the same row, so the later entry wins.
            topSpammers.forEach {
                val inDb = map[it.phoneNumber]
                if (inDb != null) {
                    it.id = inDb.id
                    it.isBlocked = inDb.isBlocked
                    update(it)
                } else {
                    insert(it)
                }
            }
        }
    }
}
