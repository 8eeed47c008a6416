/*
 * Room row for one social network profile tied to a phone number. The index on phone_number is not
 * unique, so a number can own several rows, and OfflineSocialNetworkDao returns them all as a
 * list.
 */
package app.callerid.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, inserting an id of 0 lets SQLite assign the key.
 */
@Entity(tableName = "offline_social_networks")
class OfflineSocialNetwork(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        val id: Long,

        @ColumnInfo(name = "social_network_type")
        val socialNetworkType: String?,

        @ColumnInfo(name = "social_network_id")
        val socialNetworkId: String?,

        @ColumnInfo(name = "id_type")
        val idType: Int,

        @ColumnInfo(name = "thumbnail")
        val thumbnail: String?,

        @ColumnInfo(name = "phone_number", index = true)
        val phoneNumber: String,

        @ColumnInfo(name = "first_name")
        val firstName: String?,

        @ColumnInfo(name = "middle_name")
        val middleName: String?,

        @ColumnInfo(name = "last_name")
        val lastName: String?,

        @ColumnInfo(name = "profile_url")
        val profileUrl: String?,

        @ColumnInfo(name = "username")
        val username: String?
) {
        companion object
}
