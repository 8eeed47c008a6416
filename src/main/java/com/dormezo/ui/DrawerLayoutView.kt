package com.dormezo.ui

import android.content.Context
import android.util.AttributeSet
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The main screen's drawer. Each page adds its own toggles; [initialize] drops the toggles added
 * earlier, so they do not pile up. The listener given to setDrawerListener is kept.
 */
class DrawerLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DrawerLayout(context, attrs, defStyleAttr) {

    private val addedListeners = ArrayList<DrawerListener>()
    private var mainListener: DrawerListener? = null

    override fun addDrawerListener(listener: DrawerListener) {
        super.addDrawerListener(listener)
        if (!addedListeners.contains(listener)) {
            addedListeners.add(listener)
        }
    }

    override fun removeDrawerListener(listener: DrawerListener) {
        super.removeDrawerListener(listener)
        addedListeners.remove(listener)
    }

    @Deprecated("Deprecated in DrawerLayout")
    override fun setDrawerListener(listener: DrawerListener?) {
        @Suppress("DEPRECATION")
        super.setDrawerListener(listener)
        mainListener = listener
    }

    /** Removes every listener added with addDrawerListener, except the one from setDrawerListener. */
    fun clearDrawerListeners() {
        for (listener in addedListeners.toList()) {
            if (listener !== mainListener) {
                removeDrawerListener(listener)
            }
        }
    }

    fun initialize() {
        clearDrawerListeners()
    }
}
