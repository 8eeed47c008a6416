package util

import android.content.Context
import androidx.annotation.DimenRes

object LayoutUtils {
    /**
     * Width for items of the design width [itemWidthRes] so that a whole number of them (at least
     * one) fills [availableWidth].
     */
    @JvmStatic
    fun calculateItemWidth(context: Context, @DimenRes itemWidthRes: Int, availableWidth: Int): Int {
        val itemWidth = context.resources.getDimensionPixelSize(itemWidthRes)
        if (itemWidth <= 0) return availableWidth
        val count = maxOf(1, availableWidth / itemWidth)
        return availableWidth / count
    }
}
