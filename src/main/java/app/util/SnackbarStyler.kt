/*
 * Colors a Snackbar from theme attributes. Background and text are changed only in night mode, the
 * action color is always set, and the same instance is returned for chaining.
 */
package app.util

import androidx.appcompat.R
import com.google.android.material.snackbar.Snackbar

fun Snackbar.styleSnackbar(): Snackbar {
    val context = this.context
    if (context.isNightMode()) {
        setBackgroundTint(context.resolveThemeColor(R.attr.colorBackgroundFloating))
        setTextColor(context.resolveThemeColor(android.R.attr.textColorPrimary))
    }
    setActionTextColor(context.resolveThemeColor(R.attr.colorPrimary))
    return this
}
