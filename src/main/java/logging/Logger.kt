/*
 * Wraps android.util.Log for error and warning messages, gating each one on the level held in a
 * LogConfig. setConfig must run before any error or warning call, because config is lateinit and
 * reading it earlier throws. The level defaults to VERBOSE for debuggable builds and INFO
 * otherwise. At DEBUG or lower, tags also carry the calling file and line taken from the stack
 * trace. Each logged message is also handed to report.
 */
package logging

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Locale

internal object Logger {

    private lateinit var config : LogConfig
    private val mainHandler = Handler(Looper.getMainLooper())

    // Debug logging does nothing.
    @JvmStatic
    fun logDebug(msg: String, logTag: LogTag? = null) {
    }

    /** Debug-level message; like [logDebug], it is dropped. */
    @JvmStatic
    fun log(msg: String) = logDebug(msg)

    @JvmStatic
    fun log(logTag: LogTag, msg: String) = logDebug(msg, logTag)

    /**
     * Uses the Log priority constants (VERBOSE 2 through ERROR 6), so errors pass at every default
     * level and are dropped only if setLevel raises it above ERROR.
     */
    @JvmStatic
    fun logError(msg: String, vararg args: Any?) {
        var msg = msg
        if (config.getLevel() > Log.ERROR) return
        if (args.isNotEmpty())
            // Formatting runs only when arguments are given, so a message containing a literal
            // percent sign and no args is logged unchanged.
            msg = String.format(Locale.US, msg, *args)
        val tag = callerTag(4)
        Log.e(tag, msg)
        report(LogLevel.E, tag ,msg, null)
    }

    @JvmStatic
    fun logThrowable(throwable: Throwable) {
        if (config.getLevel() > Log.ERROR) return
        val tag = callerTag(4)
        Log.e(tag, "", throwable)
        report(LogLevel.E,tag , "", throwable)
    }

    /**
     * At DEBUG or lower, such as VERBOSE on a debuggable build, the tag becomes, for example,
     * "UPPERTAG/Foo.kt:42". Otherwise it is just the upper-cased package name. Every caller here
     * passes 4 as the stack-trace index.
     */
    private fun callerTag(frameNum: Int): String {
        if (config.getLevel() <= Log.DEBUG) {
            val stackTrace = Thread.currentThread().stackTrace
            val calleeMethod = stackTrace[frameNum]
            return config.upperTag + "/" + calleeMethod.fileName + ":" + calleeMethod.lineNumber
        } else
            return config.upperTag
    }

    @JvmStatic
    fun logWarning(msg: String) {
        // WARN is 5, so warnings pass at the default levels of VERBOSE (2) and INFO (4).
        if (config.getLevel() > Log.WARN) return
        val tag = callerTag(4)
        Log.w(tag, msg)
        report(LogLevel.W, tag, msg, null)
    }



    private fun report(level: LogLevel, tag: String, msg: String, throwable: Throwable?) {
    }

    private enum class LogLevel {
        E,
        W,
        I,
        D
    }

    internal enum class LogTag private constructor(val tagStr: String) {

        GOOGLE_SYNC("google_sync"),
        SYNC("sync_process"),
        MATCH("match_process"),
        CACHE_SN("cache_sn");
    }

    // No tag is kept here, so this always throws.
    fun requireTag(): String {
        val tag: String? = null
        return tag!!
    }

    /** Tag that errors are logged under; needs setConfig first. */
    fun currentTag(): String = config.upperTag

    fun setConfig(config: LogConfig) {
        this.config=config
    }

    /**
     * Derives the tag from the application's package name and picks the starting level from its
     * debuggable flag; setLevel can override that level later.
     */
    class LogConfig(context: Application) {
        private val tag: String
        private var level: Int = 2
        val upperTag: String

        init {
            tag = context.packageName
            level = if (isDebuggable(context)) Log.VERBOSE else Log.INFO
            upperTag = tag.uppercase(Locale.US)
        }

        fun getLevel(): Int {
            return level
        }

        fun setLevel(level: Int) {
            this.level = level
        }

        private fun isDebuggable(context: Context): Boolean {
            val pinfo =
                context.packageManager.getApplicationInfo(tag, 0)
            // The infix and binds tighter than !=, so this tests whether the FLAG_DEBUGGABLE bit
            // is set in the application's flags.
            return 0 != pinfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        }
    }
}
