package util

import androidx.appcompat.widget.Toolbar

object ToolbarUtils {
    /**
     * Sets the gap before the title when a navigation icon is shown; a negative [insetPx] means
     * no gap.
     */
    @JvmStatic
    fun setupToolbarInsets(toolbar: Toolbar, insetPx: Int) {
        toolbar.contentInsetStartWithNavigation = if (insetPx < 0) 0 else insetPx
    }
}
