/*
 * Caches the app's default SharedPreferences. When the cache is first filled, it checks the
 * backing XML file and reports oversized content to CrashReporter. getSharedPrefs uses
 * double-checked locking on a volatile field: it records the file size before loading, then
 * optionally scans the loaded values. analyzePrefsSize acts only on files over 10 MiB. It lists
 * every key when there are 1000 or more, and flags strings or string sets of 1000 or more
 * characters.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.format.Formatter
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.report.CrashReporter
import org.json.JSONObject
import java.io.File

/**
 * class that provides shared prefs
 */
object SharedPrefsProvider {


    /**
     * Volatile so the unlocked read in getSharedPrefs sees the instance assigned inside the lock.
     */
    @Volatile
    private var cachedPrefs: SharedPreferences? = null

    /**
     * The flag matters only on the call that fills the cache; later calls return early and skip
     * all checks.
     */
    fun getSharedPrefs(context: Context, alsoReportAboutSharedPreferencesSuspiciousContentSize: Boolean = true): SharedPreferences {
        cachedPrefs?.let {
            return it
        }

        synchronized(this) {
            cachedPrefs?.let {
                return it
            }

            // Checks the size of the file on disk before getDefaultSharedPreferences loads it.
            logLargeFileIfNeeded(context)
            cachedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

            if(alsoReportAboutSharedPreferencesSuspiciousContentSize){
                // The content scan runs on the calling thread while holding the lock, so
                // concurrent first callers wait for it.
                reportPrefsStats(context, cachedPrefs!!)
            }
        }

        return cachedPrefs!!
    }


    /**
     * Builds the standard default-preferences path:
     * <dataDir>/shared_prefs/<packageName>_preferences.xml.
     */
    fun getPrefsFile(context: Context): File {
        val dataFolder = File(ContextCompat.getDataDir(context), "shared_prefs")
        return File(dataFolder, context.packageName + "_preferences.xml")
    }

    private fun logLargeFileIfNeeded(context: Context) {
        val file = getPrefsFile(context)
        if(!file.exists()){
            return
        }

        val length = file.length()
        // The threshold is 10,485,760 bytes; a file exactly that size is not reported.
        if (length > (1024 * 1024 * 10 /* 10MB */)) {
            val formattedFileSize = Formatter.formatFileSize(context, length)
            val message = "sharedPreferencesFileSize:$formattedFileSize ($length). file is: " + file.name
            CrashReporter.setCustomKey("SHARED_PREFERENCES_STATS", message)
        }
    }

    fun analyzePrefsSize(context: Context, sharedPreferences: SharedPreferences): String?{
        CrashReporter.log("checking file of PreferenceManager.getDefaultSharedPreferences...")

        val file = getPrefsFile(context)
        if (!file.exists()) {
            CrashReporter.log("file of PreferenceManager.getDefaultSharedPreferences does not exist yet")
            return null
        }
        val length = file.length()

        CrashReporter.log("size of file of PreferenceManager.getDefaultSharedPreferences:$length ")
        // The same boundary as logLargeFileIfNeeded: files of 10 MiB or less end here with null.
        if (length <= (1024 * 1024 * 10 /* 10MB */)) {
            return null
        }

        // Copies the whole preference map into memory for the scans below.
        val prefMap = sharedPreferences.all

        // Get the formatted file size
        val formattedFileSize = Formatter.formatFileSize(context, length)

        // Log the shared preferences file size
        val sharedPreferencesFileSizeMessage =
            "sharedPreferencesFileSize:$formattedFileSize ($length). file is: " + file.name + " prefMapSize:" + prefMap.size
        CrashReporter.setCustomKey("SHARED_PREFERENCES_STATS", sharedPreferencesFileSizeMessage)

        // With 1000 or more keys, every key name is logged, one per line.
        if (prefMap.size >= 1000) {
            val builder = StringBuilder()
            for (prefItem in prefMap.entries) {
                builder.append(prefItem.key + "\n")
            }

            CrashReporter.logMessage("found sharedPreferences with many keys:\n$builder")
        }

        // Analyze the shared preferences map for large values
        val suspiciousKeysBuilder = StringBuilder("largest values for suspicious keys (key and json length):")
        var foundVerySuspicious = false
        for (prefItem in prefMap.entries) {
            when (val value = prefItem.value) {
                is String -> {
                    // Any string of 1000 or more characters marks the result as suspicious,
                    // whatever its key.
                    if (value.length >= 1000) {
                        foundVerySuspicious = true

                        // For "me_card", only the length of each JSON sub-value is logged. A parse
                        // failure is swallowed, but the key still counts as suspicious.
                        if(prefItem.key == "me_card") {
                            try {
                                val obj = JSONObject(value)
                                suspiciousKeysBuilder.append("${prefItem.key} -> \n")
                                val keysIt = obj.keys()
                                while (keysIt.hasNext()) {
                                    val subKey = keysIt.next()
                                    val valObj = obj.get(subKey)
                                    suspiciousKeysBuilder.append("\tsubKey:" + subKey + " -> " + valObj.toString().length + "\n")
                                }
                            } catch (t: Throwable) {
                            }
                        } else {
                            // Logs the string's length and its first 20 characters.
                            suspiciousKeysBuilder.append("${prefItem.key} -> stringSize:${value.length} startOfValue:${value.take(20)}\n")
                        }
                    }
                }
                is Set<*> -> {
                    // Sums the toString lengths of all elements; a null element counts as "null",
                    // four characters.
                    var totalLengthOfStringObjects: Long = 0
                    for (stringObject in value) {
                        totalLengthOfStringObjects += stringObject.toString().length
                    }
                    // Either bound flags the set. For example, 500 strings of 3 characters give a
                    // total of 1500, which is flagged.
                    if (totalLengthOfStringObjects >= 1000 || value.size >= 1000){
                        foundVerySuspicious = true
                        suspiciousKeysBuilder.append("${prefItem.key} -> StringSetSize:${value.size} totalLengthOfStringObjectsInSet:${totalLengthOfStringObjects}\n")
                    }
                }
            }

        }

        // Return the suspicious keys if found
        if (foundVerySuspicious) {
            // A large file with no large values returns null, leaving only the custom key and logs
            // set above.
            return "found sharedPreferences with large values:\n$suspiciousKeysBuilder"
        }

        return null
    }

    fun reportPrefsStats(context: Context, sharedPreferences: SharedPreferences) {
        val reportString = analyzePrefsSize(context, sharedPreferences)

        // Nothing is sent when the analysis returned null or an empty report.
        if(!reportString.isNullOrBlank()){
            CrashReporter.logMessage(reportString)
        }
    }
}
