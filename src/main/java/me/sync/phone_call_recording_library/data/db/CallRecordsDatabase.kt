/*
 * Declares the Room database that stores CallRecord and CallRecordConfigDTO rows at schema version
 * 1 and exposes CallRecordDao for access; Room generates the implementation.
 */
package me.sync.phone_call_recording_library.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.calllog.dao.CallRecordDao
import app.callrecord2.CallRecord
import app.callrecord2.CallRecordConfigDTO

@Database(entities = [CallRecord::class, CallRecordConfigDTO::class], version = 1, exportSchema = false)
abstract class CallRecordsDatabase : RoomDatabase() {
    abstract fun callRecordDao(): CallRecordDao
}
