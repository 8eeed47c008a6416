/*
 * Nullable helpers for SharedPreferences. The readers return null when a key is absent instead of
 * a made-up default. The writers remove the key when given null, so absence stands for null both
 * ways.
 */
package app.prefs

import android.content.SharedPreferences

/**
 * The false default is never returned, because contains is checked first; a stored value of
 * another type still makes getBoolean throw ClassCastException.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun SharedPreferences.getBooleanOrNull(key: String): Boolean? =
    if (contains(key)) getBoolean(key, false) else null


@Suppress("NOTHING_TO_INLINE")
inline fun SharedPreferences.getIntOrNull(key: String): Int? =
    if (contains(key)) getInt(key, 0) else null


@Suppress("NOTHING_TO_INLINE")
inline fun SharedPreferences.getLongOrNull(key: String): Long? =
    if (contains(key)) getLong(key, 0L) else null

/**
 * Returns the editor for chaining; the caller must still apply or commit it.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun SharedPreferences.Editor.putBooleanOrRemove(key: String, value: Boolean?): SharedPreferences.Editor =
    if (value == null) remove(key) else putBoolean(key, value)

@Suppress("NOTHING_TO_INLINE")
inline fun SharedPreferences.Editor.putLongOrRemove(key: String, value: Long?): SharedPreferences.Editor =
    if (value == null) remove(key) else putLong(key, value)

@Suppress("NOTHING_TO_INLINE")
inline fun SharedPreferences.Editor.putStringOrRemove(key: String, value: String?): SharedPreferences.Editor =
    if (value == null) remove(key) else putString(key, value)
