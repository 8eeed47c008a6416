package missedcall.db

import android.provider.BaseColumns
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on timestamp, together with the DAO's REPLACE insert, makes a second row with
 * an equal timestamp replace the first rather than fail.
 */
@Entity(
    tableName = MissedCallExactTimeEntity.TABLE_NAME,
    indices = [(Index(unique = true, value = arrayOf(MissedCallExactTimeEntity.FIELD_TIMESTAMP)))]
)
class MissedCallExactTimeEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = FIELD_ID) val id: Long,
    @ColumnInfo(name = FIELD_TIMESTAMP) val timestamp: Long
) {
    companion object {
        const val TABLE_NAME = "missed_call_exact_time"

        private const val FIELD_ID = BaseColumns._ID
        const val FIELD_TIMESTAMP = "timestamp"
    }
}
