/*
 * Room data access for the wrong_match table: Room supplies getAll, insertAndGetId and delete, and
 * the concrete methods build on them. getWrongMatchesMap reads every row and groups the rows by
 * the contact URI that ContactUriCache resolves from each row's contactKey and contactId.
 */
package db.wrongmatch

import android.content.Context
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import app.contacts.lookup.ContactUriCache
import com.dormezo.db.wrong_matches.WrongMatchesDTO

@Dao
abstract class WrongMatchesDao {

    @WorkerThread
    @Query("SELECT * FROM wrong_match")
    abstract fun getAll(): List<WrongMatchesDTO>

    @WorkerThread
    @Insert
    abstract fun insertAndGetId(item: WrongMatchesDTO): Long

    @WorkerThread
    @Delete
    abstract fun delete(item: WrongMatchesDTO)

    @WorkerThread
    fun insert(item: WrongMatchesDTO): Long = insertAndGetId(item)

    /** Stored wrong matches grouped by the lookup URI of their contact. */
    @WorkerThread
    fun getWrongMatchesMap(context: Context): HashMap<Uri?, MutableList<WrongMatchesDTO>> {
        val result = HashMap<Uri?, MutableList<WrongMatchesDTO>>()
        for (item in getAll()) {
            // Rows that resolve to the same URI share one list in read order; rows whose lookup
            // gives null all land together under the null key, which HashMap allows.
            val uri = ContactUriCache.lookupContactUri(context, item.contactKey, item.contactId)
            result.getOrPut(uri) { ArrayList() }.add(item)
        }
        return result
    }
}
