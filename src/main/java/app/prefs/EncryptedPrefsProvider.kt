/*
 * Hands out one process-wide SharedPreferences whose keys and values are encrypted under an
 * AES256-GCM master key. If setting up encryption throws, it reports the error and falls back to a
 * plain private preferences file. getPrefs checks a volatile cache first, then builds the store
 * inside a lock, so later calls reuse the cached instance.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKey
import androidx.security.crypto.MasterKey.KeyScheme
import app.report.CrashReporter
import app.strings.StringTable
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * class that provides encrypted prefs
 */
object EncryptedPrefsProvider {

    @JvmField
    val keyNameOne = StringTable.lookupString(-10491349130280L)
    @JvmField
    val keyNameTwo = StringTable.lookupString(-10581543443496L)
    @JvmField
    val keyNameThree = StringTable.lookupString(-10667442789416L)

    /**
     * Volatile so that the unlocked read in getPrefs sees an instance that another thread
     * published inside the lock.
     */
    @Volatile
    private var cachedPrefs: SharedPreferences? = null
    @WorkerThread
    @Throws(GeneralSecurityException::class, IOException::class)
    private fun createEncryptedPrefs(context: Context, fileName: String): SharedPreferences {
        // The master key alias comes from StringTable; building the key can throw
        // GeneralSecurityException or IOException, and getPrefs catches both.
        val masterKey = MasterKey.Builder(context, StringTable.lookupString(-10259420896296L))
            .setKeyScheme(KeyScheme.AES256_GCM)
            .build()

        // Preference names use AES256-SIV, which is deterministic, so the same name always maps to
        // the same stored entry; values use AES256-GCM.
        return EncryptedSharedPreferences.create(
            context,
            fileName,
            masterKey,
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
    }

    @WorkerThread
    fun getPrefs(context: Context): SharedPreferences {
        // This fast path avoids taking the lock once the store exists.
        cachedPrefs?.let {
            return it
        }

        synchronized(this) {
            // A second check is needed because another thread may have filled the cache while this
            // one waited for the lock.
            cachedPrefs?.let {
                return it
            }

            // fall back to plain shared preferences when the encrypted ones cannot be created
            cachedPrefs = try {
                createEncryptedPrefs(
                    context,
                    context.packageName + StringTable.lookupString(-9864283905064L)
                )
            } catch (certain: Throwable) {
                // Catching Throwable sends any failure, Errors included, to the plain-file branch
                // rather than out of getPrefs.
                CrashReporter.recordError(StringTable.lookupString(-9954478218280L), certain)
                context.getSharedPreferences(
                    context.packageName + StringTable.lookupString(-10130571877416L),
                    Context.MODE_PRIVATE
                )
            }

            // The non-null assertion holds because both branches of the try assign an instance.
            return cachedPrefs!!
        }
    }
}
