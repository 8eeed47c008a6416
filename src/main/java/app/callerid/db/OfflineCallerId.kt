/*
 * Room row for a cached caller identity looked up by phone number, plus fields that are not stored
 * and are filled in after loading.
 */
package app.callerid.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dormezo.caller_id.db.entities.PremiumMetadataEntity
import kotlin.jvm.JvmField

@Entity(tableName = "offline_caller_id")
class OfflineCallerId (
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,

    @ColumnInfo(name = "name")
    var name: String?,

    @ColumnInfo(name = "phone_number", index = true)
    val phoneNumber: String,

    @ColumnInfo(name = "thumbnail_path")
    val thumbnailPath: String?,

    @ColumnInfo(name = "photo_path")
    val photoPath: String?,

    @ColumnInfo(name = "reported_as_spam")
    val reportedAsSpam: Int,

    @ColumnInfo(name = "is_big_spammer")
    val isBigSpammer: Boolean) {

    @Ignore
    var suggestedNameAdded: Boolean = false

    /**
     * Exposed to Java as a public field with no getter or setter.
     */
    @Ignore
    @JvmField
    var socialNetworks: MutableList<OfflineSocialNetwork>? = null

    @Ignore
    var geoLocation: GeoLocation2? = null

    @Ignore
    var premiumMetadata: PremiumMetadataEntity? = null

    companion object

}
