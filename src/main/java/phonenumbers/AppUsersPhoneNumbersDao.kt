/*
 * Room data access for the app_users_phone_numbers table, with a helper that reduces all rows to a
 * set of their phone numbers.
 */
package phonenumbers

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Query
import com.dormezo.db.app_users_phone_numbers.AppUsersPhoneNumbersDTO

@Dao
abstract class AppUsersPhoneNumbersDao {


    /**
     * Loads every row and keeps only distinct numbers; an empty table gives an empty set.
     */
    @WorkerThread
    fun getPhoneNumbers(): HashSet<String> {
        val dtoList = loadAllPhoneNumbers()

        val result = HashSet<String>()

        dtoList.forEach {
            result.add(it.phoneNumber)
        }

        return result
    }

    @WorkerThread
    @Query("SELECT * FROM app_users_phone_numbers")
    abstract fun loadAllPhoneNumbers(): List<AppUsersPhoneNumbersDTO>

    companion object
}
