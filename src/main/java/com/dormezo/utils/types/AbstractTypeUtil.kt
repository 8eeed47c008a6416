package com.dormezo.utils.types

import android.content.Context

/**
 * Maps a field type enum to its user-visible label and the type new entries start with.
 */
abstract class AbstractTypeUtil<T : Enum<*>> {
    abstract fun getDefaultTypeForNewItem(): T

    /** The localized label of [type]; an empty string for null. */
    abstract fun getDescription(context: Context, type: T?): String
}
