/*
 * Room converters that store `LocalDate` as ISO `yyyy-MM-dd` text, with null passed through, and
 * store `ThemeType` as its constant name.
 */
package converters

import androidx.room.TypeConverter
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ThemeType
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class DateThemeConverters {
    @TypeConverter
    fun dateToString(date: LocalDate?): String? = date?.let { DateTimeFormatter.ISO_LOCAL_DATE.format(it) }

    @TypeConverter
    fun themeTypeToString(value: ThemeType): String = value.name

    @TypeConverter
    fun stringToDate(value: String?): LocalDate? = value?.let { LocalDate.parse(it) }

    /**
     * `valueOf` throws for any stored text that isn't a current constant name.
     */
    @TypeConverter
    fun stringToThemeType(value: String): ThemeType = ThemeType.valueOf(value)
}
