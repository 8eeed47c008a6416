package app.sync.pending

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Passing id 0 lets Room generate the key; nothing makes resourceName unique.
 */
@Entity(tableName = "pending_google_people_to_delete")
data class PendingGooglePeopleToDeleteDTO(
    @ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) val id: Long,
    @ColumnInfo(name = "resource_name") val resourceName: String,
    @ColumnInfo(name = "email") val email: String
) {
    companion object
}
