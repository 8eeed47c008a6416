/*
 * Row of caller_id_themes describing one theme, identified by its unique themeId, with a title,
 * category and premium flag. Four columns refer to _id values in caller_id_theme_resource: a
 * thumbnail, the full resource, a preview photo and an optional preview video. Each reference is a
 * cascading foreign key, so deleting a resource row removes the themes that use it. Changing a
 * resource's _id rewrites the matching column.
 */
package app.themes.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "caller_id_themes",
    indices = [Index(value = ["themeId"], unique = true)],
    foreignKeys = [
        ForeignKey(
            entity = ThemeResourceEntity::class,
            parentColumns = ["_id"],
            childColumns = ["thumbnail"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ThemeResourceEntity::class,
            parentColumns = ["_id"],
            childColumns = ["fullResource"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ThemeResourceEntity::class,
            parentColumns = ["_id"],
            childColumns = ["previewPhoto"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = ThemeResourceEntity::class,
            parentColumns = ["_id"],
            childColumns = ["previewVideo"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
/**
 * thumbnail, fullResource and previewPhoto must name existing resource rows. previewVideo may be
 * null, which SQLite does not check against the parent table, so a theme can exist without a
 * video.
 */
internal class ThemeEntity(
    @ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) val rowId: Long = 0,
    @ColumnInfo(name = "themeId") val themeId: String,
    @ColumnInfo(name = "title") var title: String?,
    @ColumnInfo(name = "category") var category: String,
    @ColumnInfo(name = "isPremium") var isPremium: Boolean,
    @ColumnInfo(name = "thumbnail", index = true) val thumbnail: Long,
    @ColumnInfo(name = "fullResource", index = true) val fullResource: Long,
    @ColumnInfo(name = "previewPhoto", index = true) val previewPhoto: Long,
    @ColumnInfo(name = "previewVideo", index = true) var previewVideo: Long?
) {
    companion object Factory

    // Prints every column; the row id appears under the label id and the text opens with ThemeDTO.
    override fun toString(): String {
        return "ThemeDTO(id=$rowId, themeId='$themeId', title=$title, category='$category', isPremium=$isPremium, thumbnail=$thumbnail, fullResource=$fullResource, previewPhoto=$previewPhoto, previewVideo=$previewVideo)"
    }
}
