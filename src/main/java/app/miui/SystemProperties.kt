/*
 * Reads an Android system property, first by calling the hidden android.os.SystemProperties.get
 * through reflection with the Method cached. The first failure records the error, clears the cache
 * and sets reflectionDisabled, so every later call goes straight to running the getprop command.
 * If that command throws an IOException, defaultResult is returned.
 */
package app.miui

import android.annotation.SuppressLint
import app.report.CrashReporter
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method

object SystemProperties {

    private var reflectionDisabled = false
    private var getPropMethod: Method? = null

    @SuppressLint("PrivateApi")
    fun getProp(propName: String, defaultResult: String = ""): String {

        if (reflectionDisabled.not()) {

            try {
                if (getPropMethod == null) {
                    getPropMethod = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java, String::class.java)
                }

                // A null result from the reflective call is replaced by defaultResult.
                return getPropMethod!!.invoke(null, propName, defaultResult) as String? ?: defaultResult
            } catch (ex: Exception) {
                CrashReporter.recordError("failed to use getProp using reflection", ex)
                getPropMethod = null
                reflectionDisabled = true
            }
        }

        var process: Process? = null
        try {
            process = Runtime.getRuntime().exec(arrayOf("getprop", propName, defaultResult))
            // Returns only the first line of getprop's output.
            return BufferedReader(InputStreamReader(process.inputStream)).use { it.readLine() }
        } catch (ioe: IOException) {
            CrashReporter.recordError("failed to use getProp using runtime", ioe)
        } finally {
            // Destroys the child process on every path, whether the read succeeded or threw.
            process?.destroy()
        }

        // Reached when the command path threw an IOException.
        return defaultResult
    }
}
