/*
 * Row of caller_id_theme_resource describing one media resource by url, format, type and an
 * optional width and height. deviceFilePath defaults to null, and a rowId of 0 lets Room assign a
 * new id.
 */
package app.themes.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "caller_id_theme_resource")
class ThemeResourceEntity(
    @ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) val rowId: Long = 0,
    @ColumnInfo(name = "deviceFilePath") var deviceFilePath: String? = null,
    @ColumnInfo(name = "format") var format: String,
    @ColumnInfo(name = "width") var width: Int?,
    @ColumnInfo(name = "height") var height: Int?,
    @ColumnInfo(name = "type") var type: String,
    @ColumnInfo(name = "url") var url: String
) {
    companion object Factory
}
