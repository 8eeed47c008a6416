/*
 * Row of caller_id_phone_to_theme that links one phone number to a theme type and an optional
 * theme id. The unique index allows one row per number, and a rowId of 0 gets a generated id on
 * insert.
 */
package app.themes.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ThemeType

@Entity(
    tableName = "caller_id_phone_to_theme",
    indices = [Index(value = ["phoneNumber"], unique = true)]
)
internal class PhoneThemeEntity(
    @ColumnInfo(name = "_id") @PrimaryKey(autoGenerate = true) val rowId: Long,
    @ColumnInfo(name = "phoneNumber") val phoneNumber: String,
    @ColumnInfo(name = "themeId") val themeId: String?,
    @ColumnInfo(name = "themeType") val themeType: ThemeType
) {
    companion object Factory
}
