/*
 * Room row for a known spam number, with at most one row per phone_number.
 */
package app.callerid.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "top_spammers", indices = [Index("phone_number", unique = true)])
class TopSpammer(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long,

    @ColumnInfo(name = "name")
    val name: String?,

    @ColumnInfo(name = "phone_number")
    val phoneNumber: String,

    @ColumnInfo(name = "reported_as_spam")
    val reportedAsSpam: Int,

    @ColumnInfo(name = "is_blocked")
    var isBlocked: Boolean

) {
    companion object
}
