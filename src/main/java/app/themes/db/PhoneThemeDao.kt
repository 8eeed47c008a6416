/*
 * Room DAO for the caller_id_phone_to_theme table, which maps phone numbers to a theme.
 * setThemeForPhoneNumbers runs in one transaction: it reads the existing rows for the numbers,
 * builds new rows that keep each old row id, and writes them with REPLACE. The other methods read,
 * delete or bulk insert rows directly. Every method is meant to run off the main thread.
 */
package app.themes.db

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import com.dormezo.caller_id.full_screen_caller_id.DefaultTheme
import com.dormezo.caller_id.full_screen_caller_id.RemoteTheme
import com.dormezo.caller_id.full_screen_caller_id.Theme
import com.dormezo.caller_id.full_screen_caller_id.repository.entites.ThemeType

@Dao
abstract class PhoneThemeDao internal constructor() {

    @WorkerThread
    @Transaction
    internal open fun setThemeForPhoneNumbers(theme: Theme, phoneNumbers: Collection<String>) {
        // An empty collection returns before any query or insert runs.
        if(phoneNumbers.isEmpty()) return

        val themeType: ThemeType
        when(theme) {
            is RemoteTheme -> {
                themeType = ThemeType.SERVER_FULL_SCREEN
            }
            is DefaultTheme -> {
                themeType = ThemeType.BUILD_IN_FLOATING
            }
        }
        // Only a RemoteTheme carries an id, so rows for a DefaultTheme store a null themeId.
        val themeId = when(theme) {
            is RemoteTheme -> theme.id
            else -> null
        }

        // Reuse the existing row ids so that the insert replaces the old mappings
        val phoneToOldEntity = findByPhoneNumbers(phoneNumbers)
            .associateBy { it.phoneNumber }

        val newEntities = phoneNumbers.map {
            // A number already stored keeps its id: with "123" at row 7, the new entity gets row 7
            // and replaces it. A new number gets 0, which autoGenerate treats as unset, so a fresh
            // id is assigned.
            val oldId = phoneToOldEntity[it]?.rowId ?: 0L
            return@map PhoneThemeEntity(oldId, it, themeId, themeType)
        }

        // REPLACE overwrites rows whose id or unique phoneNumber already exists, so each number
        // keeps a single mapping.
        insertAll(newEntities)
    }

    @WorkerThread
    @Query("DELETE FROM caller_id_phone_to_theme WHERE phoneNumber IN(:phoneNumbers)")
    internal abstract fun deleteByPhoneNumbers(phoneNumbers: Collection<String>): Int

    @WorkerThread
    @Query("SELECT * FROM caller_id_phone_to_theme WHERE phoneNumber IN (:phoneNumbers)")
    internal abstract fun findByPhoneNumbers(phoneNumbers: Collection<String>): List<PhoneThemeEntity>

    @WorkerThread
    @Query("SELECT * FROM caller_id_phone_to_theme")
    internal abstract fun getAll(): List<PhoneThemeEntity>

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    internal abstract fun insertAll(phoneToThemeItems: Collection<PhoneThemeEntity>)
}
