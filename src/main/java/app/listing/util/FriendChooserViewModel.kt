/*
 * Adapts a ViewPager to pages that are plain views: instantiateItem gets each page from
 * initViewItem and adds it to the container, and the page view itself is the key the pager later
 * hands back to isViewFromObject and destroyItem.
 */
package app.listing.util

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * A PagerAdapter whose pages are plain views: subclasses build each page in initViewItem.
 */
abstract class FriendChooserViewModel : PagerAdapter() {

    abstract fun initViewItem(container: ViewGroup, position: Int): View

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = initViewItem(container, position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = view === item
}
