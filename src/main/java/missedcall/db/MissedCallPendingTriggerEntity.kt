/*
 * Room entity for one pending trigger: a phone number, the date it was stored and the batch tag
 * that groups it with the other numbers inserted in the same call.
 */
package missedcall.db

import android.provider.BaseColumns
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

/**
 * There is no unique index, so the same number can sit in several batches at once.
 */
@Entity(tableName = MissedCallPendingTriggerEntity.TABLE_NAME)
class MissedCallPendingTriggerEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = FIELD_ID) val id: Long,
    @ColumnInfo(name = FIELD_PENDING_BATCH_TAG_ID) val pendingBatchTagId: Long,
    @ColumnInfo(name = FIELD_PHONE_NUMBER) val phoneNumber: String,
    @ColumnInfo(name = FIELD_DATE) val date: LocalDate
) {
    companion object {
        const val TABLE_NAME = "missed_call_pending_trigger"
        private const val FIELD_ID = BaseColumns._ID
        const val FIELD_PENDING_BATCH_TAG_ID = "pending_batch_tag_id"
        private const val FIELD_PHONE_NUMBER = "phone_number"
        const val FIELD_DATE = "date"
    }
}
