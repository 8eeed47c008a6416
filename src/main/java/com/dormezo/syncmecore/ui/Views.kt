package com.dormezo.syncmecore.ui

import android.view.View

object Views {
    /** Sets the visibility of [view]; a null view is skipped. */
    @JvmStatic
    fun setVisibility(view: View?, visibility: Int) {
        if (view != null && view.visibility != visibility) view.visibility = visibility
    }
}
