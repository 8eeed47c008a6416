/*
 * Stores remote recording configuration in one private SharedPreferences file and reads it back.
 * The file is opened lazily and cached by getPreferences, which every other method goes through.
 * saveConfigResponse keeps only config entries whose key matches a PrefKey, converting each value
 * to that key's declared type. getAudioSource then reads the stored audio source back, so it
 * returns a value only after a config containing that key has been saved.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import config.ConfigResponse
import io.reactivex.Completable
import me.sync.phone_call_recording_library.core.RecordingConfiguration
import me.sync.phone_call_recording_library.domain.worker.GetConfigsWorker

internal object RecordingPrefs {

    /**
     * Volatile so a thread that skips the synchronized block still sees a fully published
     * instance.
     */
    @Volatile
    private var prefs: SharedPreferences? = null

    /**
     * Each entry maps a config key to the stored value's type and to a second key under which that
     * entry's status string is saved.
     */
    enum class PrefKey(
        val key: String,
        val propertyType: PropertyType,
        val statusKey: String
    ) {
        PREF_AUDIO_SOURCE(
            key = "audio_source",
            propertyType = PropertyType.INT,
            statusKey = "audio_source_status"
        )
        ;

        companion object {
            /**
             * Linear search over all entries; returns null for unknown keys, which the save step
             * then skips.
             */
            fun findByKey(key: String): PrefKey? =
                PrefKey.values().find { it.key == key }
        }

        enum class PropertyType {
            BOOLEAN,
            INT,
            LONG,
            STRING
        }
    }

    // Numeric config values may arrive as Float or Double.
    private fun toIntValue(value: Any?): Int = when (value) {
        is Int -> value
        is Float -> value.toInt()
        is Double -> value.toInt()
        else -> value as Int
    }

    /**
     * Same conversion as toIntValue but to Long; for example, Double 1.5E9 becomes 1500000000, and
     * a Float or Double fraction is truncated toward zero.
     */
    private fun toLongValue(value: Any?): Long = when (value) {
        is Int -> value.toLong()
        is Float -> value.toLong()
        is Double -> value.toLong()
        else -> value as Long
    }

    @WorkerThread
    fun getPreferences(context: Context): SharedPreferences {
        // Double-checked locking: the unlocked read is the fast path, and the second check inside
        // the lock stops two threads from both opening and assigning the file.
        return prefs ?: synchronized(this) {
            prefs ?: context.getSharedPreferences(
                "me.sync.phone_call_recording_library.call_records",
                Context.MODE_PRIVATE
            ).also { prefs = it }
        }
    }

    fun scheduleConfigFetch(context: Context) {
        GetConfigsWorker.schedule(context)
    }

    /**
     * Saves [ConfigResponse] to [SharedPreferences]
     * May end with an error while saving
     *
     * @receiver [Context]: needed to get access to [SharedPreferences]
     * @param configResponse config response to save
     */
    @WorkerThread
    fun Context.saveConfigResponse(configResponse: ConfigResponse): Completable {
        // The editor is created when this method is called, not on subscribe, but nothing is
        // written to it until the Completable is subscribed.
        val preferences = getPreferences(this)
        val edit = preferences.edit()

        return Completable.fromCallable {
            // An unmatched cast, such as a STRING key whose value is a number, throws inside the
            // callable and surfaces as onError; apply is then never reached, so none of the edits
            // are stored.
            configResponse.configs.forEach {
                PrefKey.findByKey(it.first)?.let { prefKey ->
                    edit.putString(prefKey.statusKey, it.status)
                    val value = it.value
                    if (value != null) {
                        when (prefKey.propertyType) {
                            PrefKey.PropertyType.BOOLEAN -> edit.putBoolean(prefKey.key, value as Boolean)
                            // toIntValue truncates fractional numbers, so a value of 3.9 is stored
                            // as 3.
                            PrefKey.PropertyType.INT -> edit.putInt(prefKey.key, toIntValue(value))
                            PrefKey.PropertyType.LONG -> edit.putLong(prefKey.key, toLongValue(value))
                            PrefKey.PropertyType.STRING -> edit.putString(prefKey.key, value as String)
                        }
                    }
                }
            }

            edit.apply()
        }
    }
    
    fun getAudioSource(context: Context): Int? {
        val prefs = getPreferences(context)
        // The contains check makes the getInt default apply only to a stored non-int value; an
        // absent key yields null, letting callers tell "never configured" apart from a stored
        // source.
        if (prefs.contains(PrefKey.PREF_AUDIO_SOURCE.key)) {
            return prefs.getInt(
                PrefKey.PREF_AUDIO_SOURCE.key,
                RecordingConfiguration.DEFAULT_AUDIO_SOURCE.audioSourceValue
            )
        }
        return null
    }
}
