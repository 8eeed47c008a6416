/*
 * A thumb overlay for a RecyclerView that works in both directions. setViewsToUse supplies the
 * handle and bubble views, and setRecyclerView supplies the list. Without a handle, touches get
 * the FrameLayout default; without a list, a drag moves nothing. When the list scrolls by other
 * means, the scroll listener places the thumb from the list's offset. During a drag, onTouchEvent
 * maps the finger's y to a row, scrolls there and shows that row's bubble text. The shared
 * dragging flag keeps the listener from working against the finger, and the listener is removed on
 * detach and added back on attach.
 */
package com.dormezo.tools.ui.customViews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.resolveThemeColor

/**
 * A draggable thumb along the right edge of a list. While dragged it scrolls the list and shows a
 * bubble with the text the adapter gives for the row ([BubbleTextGetter]). Touches elsewhere go to
 * the views below.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /** Implemented by an adapter that has a text (usually a letter) for each row. */
    interface BubbleTextGetter {
        fun getTextToShowInBubble(pos: Int): String?
    }

    private var recyclerView: RecyclerView? = null
    private var bubble: TextView? = null
    private var handle: ImageView? = null
    private var dragging = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!dragging) {
                updatePositionFromList()
            }
        }
    }

    init {
        clipChildren = false
    }

    /** Inflates [layoutResId] and uses its views [bubbleResId] and [handleResId]. */
    fun setViewsToUse(@LayoutRes layoutResId: Int, @IdRes bubbleResId: Int, @IdRes handleResId: Int) {
        removeAllViews()
        // The inflated layout only supplies the views. The bubble and handle are taken out of
        // their parents so they can be added to this view, because a view that already has a
        // parent cannot be added elsewhere. Both ids must exist in the layout.
        val content = LayoutInflater.from(context).inflate(layoutResId, this, false) as ViewGroup
        val bubbleView = content.findViewById<TextView>(bubbleResId)
        val handleView = content.findViewById<ImageView>(handleResId)
        (bubbleView.parent as ViewGroup).removeView(bubbleView)
        (handleView.parent as ViewGroup).removeView(handleView)

        val density = resources.displayMetrics.density
        val accent = context.resolveThemeColor(android.R.attr.colorAccent)
        // The defaults apply only where the layout gave the view no drawable or background. At
        // density 2 the handle becomes a 16 x 96 px accent bar with 8 px corners. The bubble
        // becomes a rounded accent badge at least 112 px square, with white, centered 28 sp text.
        if (handleView.drawable == null && handleView.background == null) {
            handleView.setImageDrawable(GradientDrawable().apply {
                setColor(accent)
                cornerRadius = 4 * density
                setSize((8 * density).toInt(), (48 * density).toInt())
            })
        }
        if (bubbleView.background == null) {
            bubbleView.background = GradientDrawable().apply {
                setColor(accent)
                cornerRadius = 24 * density
            }
            bubbleView.setTextColor(Color.WHITE)
            bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
            bubbleView.gravity = Gravity.CENTER
            bubbleView.minWidth = (56 * density).toInt()
            bubbleView.minHeight = (56 * density).toInt()
        }
        // The handle gets a fixed 24 dp column at the top end. The bubble's end margin has the
        // same width, which keeps it just left of that column. The vertical positions of both are
        // set later by setThumbPosition.
        val handleWidth = (24 * density).toInt()
        addView(handleView, LayoutParams(handleWidth, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
        addView(bubbleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP).apply {
            marginEnd = handleWidth
        })
        // The bubble stays hidden until a drag shows it.
        bubbleView.visibility = View.INVISIBLE
        bubble = bubbleView
        handle = handleView
        updatePositionFromList()
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        // The listener is first removed from the previous list, so that list no longer moves this
        // thumb.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recyclerView?.let {
            // The listener is removed before it is added, so a view that is attached again does
            // not hold it twice.
            it.removeOnScrollListener(scrollListener)
            it.addOnScrollListener(scrollListener)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updatePositionFromList()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handle = handle ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only the strip along the edge where the thumb runs starts a drag.
                if (event.x < handle.left - handle.width) {
                    return false
                }
                dragging = true
                handle.isSelected = true
                // Stops parent views from taking over the gesture in the middle of a drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                scrollTo(event.y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    scrollTo(event.y)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    handle.isSelected = false
                    bubble?.visibility = View.INVISIBLE
                    return true
                }
            }
        }
        // Moves and ups that are not part of a drag, and any other action, get FrameLayout's
        // default handling.
        return super.onTouchEvent(event)
    }

    /** Moves the thumb to [y] and scrolls the list to the matching row. */
    private fun scrollTo(y: Float) {
        val recyclerView = recyclerView ?: return
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        // An empty list has no row to scroll to, and a zero height would divide by zero.
        if (itemCount == 0 || height == 0) {
            return
        }
        val proportion = (y / height).coerceIn(0f, 1f)
        // Example: a height of 1000 px, the finger at y 500 and 101 rows give a proportion of 0.5
        // and row 50. A y of -20 clamps to row 0, and a y of 1200 clamps to row 100, the last row.
        val position = (proportion * (itemCount - 1)).toInt().coerceIn(0, itemCount - 1)
        val layoutManager = recyclerView.layoutManager
        // A LinearLayoutManager can put the row at the very top with offset 0; other layout
        // managers only bring it into view.
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        } else {
            recyclerView.scrollToPosition(position)
        }
        // The thumb follows the finger, not the list's actual offset. The scroll listener skips
        // its updates while dragging, so the two positions do not conflict.
        setThumbPosition(proportion)

        val text = (recyclerView.adapter as? BubbleTextGetter)?.getTextToShowInBubble(position)
        bubble?.let {
            // When the adapter is not a BubbleTextGetter, or the text is null or empty, the bubble
            // is hidden.
            if (text.isNullOrEmpty()) {
                it.visibility = View.INVISIBLE
            } else {
                it.text = text
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun updatePositionFromList() {
        val recyclerView = recyclerView ?: return
        val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
        // range is how far the list can scroll. A scroll range of 5000, an extent of 1000 and an
        // offset of 2000 give 2000 / 4000 = 0.5. Content that fits gives a range of zero or less
        // and puts the thumb at the top.
        val proportion = if (range <= 0) 0f else recyclerView.computeVerticalScrollOffset().toFloat() / range
        setThumbPosition(proportion)
    }

    private fun setThumbPosition(proportion: Float) {
        val handle = handle ?: return
        // The handle travels over the view's height minus its own height. A 1000 px view and a 96
        // px handle at 0.5 put it at y 452. A view shorter than the handle keeps it at 0.
        val handleY = ((height - handle.height) * proportion.coerceIn(0f, 1f)).coerceAtLeast(0f)
        handle.y = handleY
        bubble?.let {
            // The bubble's bottom lines up with the handle's middle and is then clamped inside
            // this view. A handle at 452 with height 96 and a 112 px bubble give y 388.
            it.y = (handleY + handle.height / 2f - it.height).coerceIn(0f, (height - it.height).coerceAtLeast(0).toFloat())
        }
    }
}
