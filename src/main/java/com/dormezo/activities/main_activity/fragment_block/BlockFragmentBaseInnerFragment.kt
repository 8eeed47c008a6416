/*
 * Lets fragments nested inside a BlockFragment center one of their views, by passing the parent's
 * root view and app bar layout to MainActivityFragment.setViewToBeCentered.
 */
package com.dormezo.activities.main_activity.fragment_block

import android.annotation.SuppressLint
import android.view.View
import androidx.annotation.LayoutRes
import app.listing.util.BaseBindingFragment
import com.dormezo.activities.main_activity.MainActivityFragment

@SuppressLint("UseRequireInsteadOfGet")
abstract class BlockFragmentBaseInnerFragment(@LayoutRes layoutResId: Int) : BaseBindingFragment(layoutResId) {

    protected fun setViewToBeCentered(viewToCenter: View, listener: MainActivityFragment.OnGotViewsSizesListener? = null) {
        // The parent must be a BlockFragment whose view already exists, or the cast or the !!
        // throws.
        val fragment = parentFragment as BlockFragment
        val rootView = fragment.view!!
        val appBarLayout = fragment.binding.appBarLayout
        MainActivityFragment.setViewToBeCentered(rootView, appBarLayout, viewToCenter, listener)
    }

    /**
     * Renamed for the JVM because this extension compiles to the same (View, listener) signature
     * as the method above.
     */
    @JvmName("setThisViewToBeCentered")
    protected fun View.setViewToBeCentered(listener: MainActivityFragment.OnGotViewsSizesListener? = null) =
        setViewToBeCentered(this, listener)
}
