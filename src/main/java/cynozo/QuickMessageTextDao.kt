/*
 * A Room data-access object for the quick_message_text table, where each row has a missed-call
 * type and an order within that type. New rows, whether preset texts or user messages, are
 * appended after the current highest order for their type. Reads return rows sorted by that order.
 * Which types have already received their presets is tracked in AppPreferences rather than in the
 * table, so prefillPresets inserts each missing type's presets and then records the full set. Room
 * generates the annotated abstract queries, and the open methods combine them inside a
 * transaction.
 */
package cynozo

import android.content.Context
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.prefs.AppPreferences
import com.dormezo.activities.after_call.QuickMessagePreset
import com.dormezo.db.quick_message_text.QuickMessageTextDTO
import java.util.EnumSet

@Dao
abstract class QuickMessageTextDao {

    // Inserts the preset messages of every message type that has not been prefilled yet
    @WorkerThread
    @Transaction
    open fun prefillPresets(context:Context) {
        val allMessageTypes = EnumSet.allOf(MissedCallType::class.java)
        val existingPresets = AppPreferences.messageTypesPresets
        // If the stored set already equals every enum value, the method returns before any query
        // or insert.
        if (allMessageTypes == existingPresets) {
            return
        }

        for (missedCallType in allMessageTypes) {
            if (missedCallType in existingPresets) {
                continue
            }

            // Numbering continues after the highest existing order for that type, so presets
            // follow any rows already there; for example, a max of 3 gives the presets orders 4, 5
            // and so on.
            var currentOrder = getMaxOrder(missedCallType.dbValue) + 1
            val presetsForType = QuickMessagePreset.getPresetsByMessageType(missedCallType)
            presetsForType.forEach { quickMessagePresetEntry ->
                val insertedDTO = QuickMessageTextDTO(0L, missedCallType.dbValue, currentOrder++, context.getString(quickMessagePresetEntry.stringResId), quickMessagePresetEntry.name)
                insert(insertedDTO)
            }
        }

        // This runs only after every insert, so an exception thrown while inserting escapes before
        // the preference is written.
        AppPreferences.messageTypesPresets = allMessageTypes
    }

    @WorkerThread
    @Transaction
    open fun createMessage(type : MissedCallType, message: String): QuickMessageTextDTO {
        val maxOrder = getMaxOrder(type.dbValue)
        // User messages carry null where presets carry their preset name. The id passed as 0 is
        // replaced by the row id that insert returns.
        val insertedDTO = QuickMessageTextDTO(0L, type.dbValue, maxOrder + 1, message, null)
        val newId = insert(insertedDTO)
        insertedDTO.id = newId
        return insertedDTO
    }

    @WorkerThread
    fun getMessagesByType(messageType : MissedCallType) = queryByType(type = messageType.dbValue)

    @WorkerThread
    fun observeMessages(messageType : MissedCallType) = observeByType(type = messageType.dbValue)

    /**
     * dbValue is the integer stored in the type column; fromDbValue returns null for any integer
     * that matches no constant.
     */
    enum class MissedCallType(val dbValue: Int) {
        MissedIncomingCall(0),
        MissedOutgoingCall(1);

        companion object {
            fun fromDbValue(dbValue: Int): MissedCallType? = values().find { dbValue == it.dbValue }
        }
    }

    @WorkerThread
    @Insert
    protected abstract fun insert(item: QuickMessageTextDTO): Long

    @WorkerThread
    @Update(onConflict = OnConflictStrategy.ABORT)
    abstract fun update(item: QuickMessageTextDTO): Int

    @WorkerThread
    @Update(onConflict = OnConflictStrategy.IGNORE)
    abstract fun updateAll(items: Collection<QuickMessageTextDTO>): Int

    @WorkerThread
    @Query("DELETE FROM quick_message_text WHERE _id IN(:ids)")
    abstract fun deleteByIds(ids: Collection<Long>)

    @WorkerThread
    @Query("SELECT * FROM quick_message_text WHERE type=:type ORDER BY `order` ASC")
    protected abstract fun queryByType(type : Int): List<QuickMessageTextDTO>

    @WorkerThread
    @Query("SELECT * FROM quick_message_text WHERE type=:type ORDER BY `order` ASC")
    protected abstract fun observeByType(type : Int): LiveData<List<QuickMessageTextDTO>>

    @WorkerThread
    @Query("SELECT MAX(`order`) FROM quick_message_text WHERE type=:type")
    protected abstract fun getMaxOrder(type : Int): Int
}
