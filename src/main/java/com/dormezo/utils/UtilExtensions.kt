package com.dormezo.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.os.bundleOf
import java.util.regex.Matcher

/** The group at [index], or null when the index is null or out of range or the group did not match. */
@JvmName("groupSafe")
fun Matcher.getGroupSafe(index: Int?): String? =
    try {
        if (index != null && index in 0..groupCount()) group(index) else null
    } catch (e: IllegalStateException) {
        null
    }

fun getGroupSafe(matcher: Matcher, index: Int?): String? = matcher.getGroupSafe(index)

/** Like bundleOf, but pairs with a null value are left out. */
fun bundleOfIgnoreNulls(vararg pairs: Pair<String, Any?>): Bundle =
    bundleOf(*pairs.filter { it.second != null }.toTypedArray())

fun Bundle.getLongOrNull(key: String): Long? = if (containsKey(key)) getLong(key) else null

fun Bundle.getIntOrNull(key: String): Int? = if (containsKey(key)) getInt(key) else null

fun Intent.getLongExtraOrNull(name: String): Long? = if (hasExtra(name)) getLongExtra(name, 0L) else null

fun Intent.getBooleanExtraOrNull(name: String): Boolean? = if (hasExtra(name)) getBooleanExtra(name, false) else null

fun getInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

/** The calling frames of this thread outside the JDK, Android and Kotlin runtime, one per line. */
val Thread.interestingStackTrace: String
    get() = stackTrace.asSequence()
        .filterNot { f -> INTERNAL_PREFIXES.any { f.className.startsWith(it) } || f.className.startsWith("com.dormezo.utils.UtilExtensions") }
        .take(8)
        .joinToString("\n") { "${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})" }

private val INTERNAL_PREFIXES = arrayOf("java.", "javax.", "android.", "androidx.", "kotlin.", "dalvik.", "com.android.", "sun.", "jdk.")
