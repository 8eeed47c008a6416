/*
 * Keeps remote-config values in a private "remote_configs" preferences file and lets local setters
 * override them. saveRemoteConfigs writes server values under their plain serialized names. The
 * setters write under a name suffixed with the current SDK level and schedule a ReportConfigWorker
 * with the new value. The gravity and call-reject getters read the suffixed key first and fall
 * back to the plain one. The floating-position getters read only the suffixed key, so they see
 * local values only.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.annotation.WorkerThread
import com.google.gson.annotations.SerializedName
import com.dormezo.caller_id.DuringCallPosition
import com.dormezo.job_task.ReportConfigWorker
import com.dormezo.syncmeapp.App
import com.dormezo.web_services.smartcloud.config.response.DCRemoteConfigsResponse
import logging.Logger

object RemoteConfigPrefs {

    /**
     * The file is opened when the object is first touched, so App.getInstance() must already
     * return the application by then.
     */
    private val prefs: SharedPreferences = App.getInstance().getSharedPreferences("remote_configs", Context.MODE_PRIVATE)

    /**
     * On API 34, "call_reject" becomes "call_reject_34". After an OS upgrade the old override is
     * no longer found, and the plain server value applies again.
     */
    private fun versionedKey(key: String): String {
        return "${key}_${Build.VERSION.SDK_INT}"
    }

    /**
     * Each entry pairs its base preference name with the worker subclass, Boolean or Integer, that
     * matches the type of value passed to ReportConfigWorker.schedule.
     */
    enum class ConfigKey(
        val value: String,
        val workerClass: Class<out ReportConfigWorker>
    ) {
        CALL_REJECT("call_reject", ReportConfigWorker.ReportBooleanConfigWorker::class.java),
        DURING_CALL_GRAVITY_POSITION("during_call_gravity_position", ReportConfigWorker.ReportIntegerConfigWorker::class.java),
        FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_ON(
            "floating_during_call_view_position_screen_on",
            ReportConfigWorker.ReportIntegerConfigWorker::class.java
        ),
        FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_OFF(
            "floating_during_call_view_position_screen_off",
            ReportConfigWorker.ReportIntegerConfigWorker::class.java
        );
    }

    fun getDuringCallGravityPosition(): Int {
        val key = ConfigKey.DURING_CALL_GRAVITY_POSITION
        // The local override wins over the server value; CENTER is the result only when neither
        // key is present.
        return if (prefs.contains(versionedKey(key.value))) {
            prefs.getInt(versionedKey(key.value), DuringCallPosition.CENTER.value)
        } else {
            prefs.getInt(key.value, DuringCallPosition.CENTER.value)
        }
    }

    /**
     * Returns null only when no local value was ever set. A setter called with null stores 0, so
     * this getter then returns 0, not null.
     */
    fun getFloatingPositionScreenOff(): Int? {
        val versionedKey = versionedKey(ConfigKey.FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_OFF.value)
        return if (prefs.contains(versionedKey)) {
            prefs.getInt(versionedKey, 0)
        } else {
            null
        }
    }

    fun getFloatingPositionScreenOn(): Int? {
        val versionedKey = versionedKey(ConfigKey.FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_ON.value)
        return if (prefs.contains(versionedKey)) {
            prefs.getInt(versionedKey, 0)
        } else {
            null
        }
    }

    /**
     * Enabled by default: true when neither the override nor a server value exists.
     */
    fun isCallRejectEnabled(): Boolean {
        val key = ConfigKey.CALL_REJECT
        return if (prefs.contains(versionedKey(key.value))) {
            prefs.getBoolean(versionedKey(key.value), true)
        } else {
            prefs.getBoolean(key.value, true)
        }
    }

    @WorkerThread
    fun saveRemoteConfigs(configResponse: DCRemoteConfigsResponse) {
        // Reflection visits every declared field of the response data. Each field annotated with
        // SerializedName is stored under that name, without the SDK suffix.
        val fields = configResponse.data.javaClass.declaredFields

        for (field in fields) {
            // Needed so that field.get can read private fields.
            field.isAccessible = true

            if (field.isAnnotationPresent(SerializedName::class.java)) {
                try {
                    val serializedName = field.getAnnotation(SerializedName::class.java)!!.value
                    val value = field.get(configResponse.data)
                    // Null fields are skipped and leave any earlier stored value untouched. Types
                    // other than Boolean, Int, Long and String are also ignored.
                    if (value == null) {
                    } else if (value is Boolean) {
                        // Each field gets its own edit and apply, so every value is queued as a
                        // separate asynchronous write.
                        prefs.edit().putBoolean(serializedName, value).apply()
                    } else if (value is Int) {
                        prefs.edit().putInt(serializedName, value).apply()
                    } else if (value is Long) {
                        prefs.edit().putLong(serializedName, value).apply()
                    } else if (value is String) {
                        prefs.edit().putString(serializedName, value).apply()
                    }
                } catch (e: IllegalAccessException) {
                    // Errors are caught per field, so one unreadable field does not stop the rest
                    // from being saved.
                    Logger.logThrowable(e)
                } catch (e: IllegalArgumentException) {
                    Logger.logThrowable(e)
                }
            }
        }
    }

    fun setCallReject(value: Boolean) {
        prefs.edit().putBoolean(versionedKey(ConfigKey.CALL_REJECT.value), value).apply()
        ReportConfigWorker.schedule(App.getInstance(), ConfigKey.CALL_REJECT, value)
    }

    fun setDuringCallGravityPosition(value: Int) {
        // Values outside the TOP..BOTTOM range are dropped with no write and no report.
        if (value < DuringCallPosition.TOP.value || value > DuringCallPosition.BOTTOM.value) {
        } else {
            prefs.edit().putInt(versionedKey(ConfigKey.DURING_CALL_GRAVITY_POSITION.value), value).apply()
            ReportConfigWorker.schedule(App.getInstance(), ConfigKey.DURING_CALL_GRAVITY_POSITION, value)
        }
    }

    /**
     * A null value is stored as 0, yet the worker is scheduled with null itself.
     */
    fun setFloatingPositionScreenOff(value: Int?) {
        prefs.edit()
            .putInt(versionedKey(ConfigKey.FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_OFF.value), value ?: 0)
            .apply()

        ReportConfigWorker.schedule(
            App.getInstance(),
            ConfigKey.FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_OFF,
            value
        )
    }

    fun setFloatingPositionScreenOn(value: Int?) {
        prefs.edit()
            .putInt(versionedKey(ConfigKey.FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_ON.value), value ?: 0)
            .apply()

        ReportConfigWorker.schedule(
            App.getInstance(),
            ConfigKey.FLOATING_DURING_CALL_VIEW_POSITION_SCREEN_ON,
            value
        )
    }
}
