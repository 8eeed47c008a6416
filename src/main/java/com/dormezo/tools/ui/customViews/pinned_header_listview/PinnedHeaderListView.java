/*
 * A ListView whose header view is kept outside the list's children. onMeasure sizes it. onLayout
 * places it at the top and calls configureHeaderView for the first visible row. dispatchDraw
 * paints it after the rows, so it lies over them. configureHeaderView asks the adapter for the
 * state at a row, then positions and fades the header and records whether to draw it. It does
 * nothing unless there is a header view and an adapter that is a PinnedHeaderAdapter.
 */
package com.dormezo.tools.ui.customViews.pinned_header_listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the current section's header pinned over its top rows. The next section
 * pushes it up; the adapter (a PinnedHeaderAdapter) gives the header's state and content.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter adapter;
	private View headerView;
	private boolean headerViewVisible;
	private boolean enableHeaderTransparencyChanges = true;
	private int headerViewWidth;
	private int headerViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// Fading edges are turned off while a header is set.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/** When false the pushed-up header keeps full opacity instead of fading. */
	public void setEnableHeaderTransparencyChanges(boolean enable) {
		enableHeaderTransparencyChanges = enable;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter leaves this field null, and the header is then never configured or
		// shown.
		this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	public void configureHeaderView(int position) {
		if (headerView == null || adapter == null) {
			return;
		}
		switch (adapter.getPinnedHeaderState(position)) {
			case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
				adapter.configurePinnedHeader(headerView, position, MAX_ALPHA);
				// The header is laid out again only when its top has moved.
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerViewWidth, headerViewHeight);
				}
				headerViewVisible = true;
				break;
			case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
				View firstView = getChildAt(0);
				// When no rows are laid out yet, the previous visibility is kept.
				if (firstView == null) {
					break;
				}
				int bottom = firstView.getBottom();
				int headerHeight = headerView.getHeight();
				// As the previous section's last row leaves the top, the header rides on that
				// row's bottom edge. A 60 px header over a row whose bottom is at 20 moves to y
				// -40. With fading on, it gets alpha 255 * 20 / 60 = 85.
				int y = bottom < headerHeight ? bottom - headerHeight : 0;
				int alpha = enableHeaderTransparencyChanges && headerHeight > 0 ? MAX_ALPHA * (headerHeight + y) / headerHeight : MAX_ALPHA;
				adapter.configurePinnedHeader(headerView, position, alpha);
				if (headerView.getTop() != y) {
					headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
				}
				headerViewVisible = true;
				break;
			}
			default:
				// PINNED_HEADER_GONE and any unknown state hide the header.
				headerViewVisible = false;
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is measured with the list's own specs, so it can be as wide as the list.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerViewWidth = headerView.getMeasuredWidth();
			headerViewHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerViewWidth, headerViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerViewVisible && headerView != null) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
