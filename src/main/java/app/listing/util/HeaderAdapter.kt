/*
 * Binds sticky side headers for a filtered list. Each header shows the item's header text, or a
 * star image for starred items. Header ids come from each item's precomputed headerId, so
 * neighbouring items with the same id share one header.
 */
package app.listing.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.overlay.StickyHeaderAdapter
import com.dormezo.syncmeapp.R
import com.dormezo.tools.ui.customViews.pinned_header_listview.HeaderViewHolder
import com.dormezo.tools.ui.customViews.pinned_header_listview.ItemsFilter

class HeaderAdapter<T : SideHeaderHelper.SectionItem<*>>(
    private val inflater: LayoutInflater,
    private val itemsFilter: ItemsFilter<T>
) : StickyHeaderAdapter<HeaderViewHolder> {

    override fun onBindViewHolder(viewHolder: HeaderViewHolder, position: Int) {
        val item = itemsFilter.getItem(position) ?: return
        val header = item.header

        // Starred items clear the text so that only the star image shows in that header.
        viewHolder.headerTextView.text = if (item.isStarred) null else header

        // INVISIBLE, unlike GONE, keeps the image's layout space, so lettered headers stay aligned
        // with starred ones.
        viewHolder.headerImageView.setVisibility(if (item.isStarred) View.VISIBLE else View.INVISIBLE)
    }

    override fun onCreateViewHolder(parent: ViewGroup): HeaderViewHolder {
        val v: View = inflater.inflate(
            R.layout.recyclerview_side_header_with_image,
            parent,
            false
        )

        return HeaderViewHolder(
            v,
            v.findViewById(R.id.header_text),
            v.findViewById<ImageView>(R.id.header_imageView)
        ).apply {
            // The star drawable is set once here, and binding only toggles its visibility.
            headerImageView.setImageResource(R.drawable.ic_star_rate)
        }
    }

    override fun getHeaderId(position: Int): Long {
        // This expects a valid position: a null item throws here, while onBindViewHolder quietly
        // returns.
        return itemsFilter.getItem(position)!!.headerId
    }
}
