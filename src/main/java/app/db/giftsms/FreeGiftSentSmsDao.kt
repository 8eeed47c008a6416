/*
 * Room DAO for the free_gift_sent_sms table that inserts sent-SMS rows and reads them back. A
 * helper collapses those rows into a set of phone numbers.
 */
package app.db.giftsms

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dormezo.db.free_gift_sent_sms.FreeGiftSentSmsDTO

@Dao
abstract class FreeGiftSentSmsDao {
    @Insert
    @WorkerThread
    abstract fun insertAll(items:Collection<FreeGiftSentSmsDTO>):Array<Long>

    @Query("SELECT * FROM free_gift_sent_sms")
    @WorkerThread
    abstract fun getAllSentSms():List<FreeGiftSentSmsDTO>

    @WorkerThread
    fun getSentPhoneNumbers(): HashSet<String> {
        val allSentSms = getAllSentSms()
        val hashSet = HashSet<String>()
        allSentSms.forEach{
            hashSet.add(it.phoneNumber)
        }
        return hashSet
    }
}
