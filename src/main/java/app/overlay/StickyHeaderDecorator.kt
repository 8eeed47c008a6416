/*
 * Draws section headers for a RecyclerView from a StickyHeaderAdapter: getItemOffsets reserves
 * space above each section's first row unless overlaying, and onDrawOver paints the headers after
 * the rows, pinning the top one. Header views are created, bound and measured once per header id
 * in a map that both passes share, and data changes in the observed adapter empty that map so
 * headers are rebuilt with current data.
 */
package app.overlay

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a header above the first row of each section, and keeps the current section's header
 * pinned at the top while its rows scroll; the next header pushes it out. With [overlay] the
 * headers are drawn over the rows, otherwise rows starting a section are moved down to make room.
 */
class StickyHeaderDecorator(
    private val headerAdapter: StickyHeaderAdapter<RecyclerView.ViewHolder>,
    private val overlay: Boolean
) : RecyclerView.ItemDecoration() {

    /** Header views by header id, created and bound once. */
    private val headers = HashMap<Long, RecyclerView.ViewHolder>()

    /**
     * The one adapter whose changes clear the header cache; registering another unregisters this
     * one first.
     */
    private var observedAdapter: RecyclerView.Adapter<*>? = null
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = clearHeaders()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = clearHeaders()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = clearHeaders()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = clearHeaders()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = clearHeaders()
    }

    /** Drops the cached headers whenever [adapter]'s data changes, so they are bound again. */
    fun registerAdapterDataObserver(adapter: RecyclerView.Adapter<*>) {
        observedAdapter?.unregisterAdapterDataObserver(dataObserver)
        observedAdapter = adapter
        adapter.registerAdapterDataObserver(dataObserver)
    }

    fun clearHeaders() {
        headers.clear()
    }

    private fun getHeader(parent: RecyclerView, position: Int): View {
        // The cache key is the header id, so a header is bound with the position of whichever row
        // first needed it.
        val id = headerAdapter.getHeaderId(position)
        var holder = headers[id]
        if (holder == null) {
            holder = headerAdapter.onCreateViewHolder(parent)
            headerAdapter.onBindViewHolder(holder, position)
            val view = holder.itemView
            val lp = view.layoutParams
            // Headers are measured by hand because they are never attached to the list: width is
            // the list's inner width, height is the layout height if positive, else the view's
            // own.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width - parent.paddingLeft - parent.paddingRight, View.MeasureSpec.EXACTLY)
            val heightSpec = if (lp != null && lp.height > 0) {
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
            val childWidthSpec = if (lp != null && lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width > 0) {
                View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
            } else if (lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.AT_MOST)
            } else {
                widthSpec
            }
            view.measure(childWidthSpec, heightSpec)
            // Laid out at 0,0; onDrawOver moves the canvas to the real spot.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            headers[id] = holder
        }
        return holder.itemView
    }

    /**
     * A row starts a section when it is position 0 or its header id differs from the row before,
     * e.g. ids A, A, B give starts at positions 0 and 2.
     */
    private fun isFirstOfSection(position: Int): Boolean =
        position == 0 || headerAdapter.getHeaderId(position) != headerAdapter.getHeaderId(position - 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (overlay || position == RecyclerView.NO_POSITION || !isFirstOfSection(position)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        // Pushes a section's first row down by its header's height, e.g. 48 px for a 48 px header,
        // so the header drawn above it covers no row.
        outRect.set(0, getHeader(parent, position).height, 0, 0)
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.childCount
        if (count == 0) {
            return
        }
        var previousId = RecyclerView.NO_ID
        for (i in 0 until count) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            val id = headerAdapter.getHeaderId(position)
            // The first child with a valid position is the top one, whose header is pinned even
            // when that row is mid-section.
            val isTopChild = previousId == RecyclerView.NO_ID
            if (!isTopChild && id == previousId) {
                continue
            }
            previousId = id
            // Below the top, a header is drawn only for a row that begins its section.
            if (!isTopChild && !isFirstOfSection(position)) {
                continue
            }
            val header = getHeader(parent, position)
            val top = headerTop(parent, child, header, position, isTopChild)
            canvas.save()
            canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
            header.draw(canvas)
            canvas.restore()
        }
    }

    /** Where a header goes: above its first row, pinned at the top, or pushed up by the next section. */
    private fun headerTop(parent: RecyclerView, child: View, header: View, position: Int, isTopChild: Boolean): Int {
        val childTop = child.top + child.translationY.toInt()
        var top = if (overlay) childTop else childTop - header.height
        if (!isTopChild) {
            return top
        }
        // The pinned header stays at or below the list's top padding.
        top = maxOf(top, parent.paddingTop)
        val id = headerAdapter.getHeaderId(position)
        // The first row of the next section pushes the pinned header out.
        for (i in 1 until parent.childCount) {
            val next = parent.getChildAt(i)
            val nextPosition = parent.getChildAdapterPosition(next)
            if (nextPosition == RecyclerView.NO_POSITION) {
                continue
            }
            if (headerAdapter.getHeaderId(nextPosition) != id) {
                val nextHeaderTop = if (overlay) next.top else next.top - getHeader(parent, nextPosition).height
                // If the next section's header would overlap this one, this one moves up to sit
                // just above it: with a 40 px header and the next header top at 20, top becomes
                // -20 and the header is half hidden.
                if (nextHeaderTop < top + header.height) {
                    top = nextHeaderTop - header.height
                }
                break
            }
        }
        return top
    }
}
