/*
 * Converts dp to whole pixels by density, truncating: 10 at 2.625 gives 26.
 */
package ads.util

import android.content.Context

fun Int.dpToPx(context: Context): Int {
    val displayMetrics = context.resources.displayMetrics
    return (this * displayMetrics.density).toInt()
}
