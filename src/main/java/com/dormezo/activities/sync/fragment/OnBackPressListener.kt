package com.dormezo.activities.sync.fragment

/**
 * A fragment of the sync screens that handles the back key itself; the activity forwards it.
 */
interface OnBackPressListener {
    /** Returns true when the press was consumed. */
    fun onBackPressed(): Boolean
}
