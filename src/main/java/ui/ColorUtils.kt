/*
 * Exposes the app's color resolver as a static method for Java callers.
 */
package ui

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes

object ColorUtils {
    @JvmStatic
    @ColorInt
    fun resolveColor(context: Context, @ColorRes colorRes: Int): Int = app.util.resolveColor(context, colorRes)
}
