/*
 * Holds one process-wide Room database for call records. initDatabase builds it once from the
 * application context, setDatabase replaces it unconditionally, and getDatabase throws until one
 * of them has run.
 */
package app.calldb

import android.content.Context
import androidx.annotation.UiThread
import androidx.room.Room
import me.sync.phone_call_recording_library.data.db.CallRecordsDatabase

object RecordingSetup {

    private var database : CallRecordsDatabase? = null

    fun getDatabase() : CallRecordsDatabase = database ?: throw UninitializedPropertyAccessException("lateinit property DB has not been initialized")

    @UiThread
    fun initDatabase(context: Context) {

        // Repeat calls keep the first instance.
        if (database != null)
            return

        setDatabase(Room.databaseBuilder(
            context.applicationContext,
            CallRecordsDatabase::class.java,
            "call_records"
        ).build())
    }

    fun setDatabase(database: CallRecordsDatabase) {
        this.database = database
    }
}
