/*
 * Defines the Room row for the geo_location table, with at most one row per phone number because
 * of the unique index, holding optional coordinates, country and region. GeoLocationDao reads and
 * writes these rows. The companion builds SQL for an insert trigger that trims the table by
 * deleting its lowest _id rows.
 */
package app.callerid.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Locale

@Entity(
        tableName = "geo_location",
        indices = [Index("phone_number", unique = true)]
)
class GeoLocation2 (

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,

    @ColumnInfo(name = "phone_number")
    val phoneNumber: String,

    @ColumnInfo(name = "latitude")
    val latitude: Double?,

    @ColumnInfo(name = "longitude")
    val longitude: Double?,

    @ColumnInfo(name = "country")
    val country: String?,

    @ColumnInfo(name = "country_code")
    val countryCode: String?,

    @ColumnInfo(name = "region")
    val region: String?

): Serializable{

    /**
     * With 301 rows after an insert, the limit is 301 - (300 - 1) = 2, so the two lowest _id rows
     * are deleted. The trigger's name embeds the cap value.
     */
    companion object{
        // Trigger that deletes the oldest rows once the table holds more than MAX_COUNTRIES_COUNT rows
        fun createTriggerSql() =
                String.format(Locale.US,
                        "CREATE TRIGGER %1\$s INSERT ON %2\$s WHEN (select count(*) from %2\$s)>%3\$s BEGIN DELETE FROM %2\$s WHERE %2\$s._id IN  (SELECT %2\$s._id FROM %2\$s ORDER BY %2\$s._id limit (select count(*) -(%3\$d -1) from %2\$s ));END;",
                        "geo_location_${GeoLocationDao.MAX_COUNTRIES_COUNT}",
                        "geo_location",
                        GeoLocationDao.MAX_COUNTRIES_COUNT
                )
    }

}
