/*
 * Room entity for one phone number's trigger count on one date. triggerCount is mutable so the DAO
 * can raise a loaded row and write it back under the same id, replacing the old row.
 */
package missedcall.db

import android.provider.BaseColumns
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

@Entity(tableName = MissedCallTriggerCountEntity.TABLE_NAME)
class MissedCallTriggerCountEntity(

    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = FIELD_ID) val id: Long,
    @ColumnInfo(name = FIELD_PHONE_NUMBER) val phoneNumber: String,
    @ColumnInfo(name = FIELD_DATE) val date: LocalDate,
    @ColumnInfo(name = FIELD_TRIGGER_COUNT) var triggerCount: Int
) {
    companion object {

        const val TABLE_NAME = "missed_call_trigger_count"

        const val FIELD_ID = BaseColumns._ID
        const val FIELD_PHONE_NUMBER = "phone_number"
        const val FIELD_TRIGGER_COUNT = "trigger_count"
        const val FIELD_DATE = "date"
    }
}
