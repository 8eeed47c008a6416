/*
 * Draws one floating header view over the top of an expandable list and keeps it matched to the
 * group under the top row. On each layout and scroll, updateHeaderViewOfList turns the first
 * visible flat row into a group index. configureHeaderView then asks the adapter for a state and
 * positions, fades or hides the header, and dispatchDraw paints it over the rows. The header is
 * measured and laid out here but is never added as a child. The adapter must implement
 * ExpandablePinnedHeaderAdapter and extend BaseExpandableListAdapter.
 */
package com.dormezo.tools.ui.customViews.expandable_pinned_header_listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.dormezo.syncmeapp.R;

public class ExpandablePinnedHeaderListView extends ExpandableListView {

	/**
	 * Contract between the list and its adapter: the state codes returned by getPinnedHeaderState,
	 * and a hook that fills the header for a given alpha from 0 to 255.
	 */
	public interface ExpandablePinnedHeaderAdapter {

		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;

		public static final int PINNED_HEADER_PUSHED_UP = 2;

		public boolean isHeaderViewVisible();

		public int getPinnedHeaderState(int position);

		public void configurePinnedHeader(View header, int position, int alpha);

	}

	private static final int MAX_ALPHA = 255;

	/**
	 * Holds the adapter passed to setAdapter after a cast; it stays null in the layout editor,
	 * which disables the header.
	 */
	private ExpandablePinnedHeaderAdapter mAdapter;

	private View mHeaderView;

	/**
	 * Set by configureHeaderView, then combined with the adapter flag in dispatchDraw before each
	 * draw.
	 */
	private boolean mHeaderViewVisible;

	private int mHeaderViewWidth;

	private int mHeaderViewHeight;

	public ExpandablePinnedHeaderListView(Context context) {
		// Each constructor wraps the context in a fixed theme before the list is built.
		super(new ContextThemeWrapper(context, R.style.CustomFastscrollThemedListView));
	}

	public ExpandablePinnedHeaderListView(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, R.style.CustomFastscrollThemedListView), attrs);
	}

	public ExpandablePinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextThemeWrapper(context, R.style.CustomFastscrollThemedListView), attrs, defStyle);
	}

	public void configureHeaderView(int position) {
		configureHeaderView(position, true);
	}

	/** With pushUp false a pushed-up state is shown as visible, for rows above a group's last row. */
	private void configureHeaderView(int position, boolean pushUp) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}

		// Here position is a group index, produced by updateHeaderViewOfList.
		int state = mAdapter.getPinnedHeaderState(position);
		if (!pushUp && state == ExpandablePinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP) {
			state = ExpandablePinnedHeaderAdapter.PINNED_HEADER_VISIBLE;
		}
		switch (state) {
			case ExpandablePinnedHeaderAdapter.PINNED_HEADER_GONE: {
				mHeaderViewVisible = false;
				break;
			}

			case ExpandablePinnedHeaderAdapter.PINNED_HEADER_VISIBLE: {
				mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);

				// Moves the header back to the top only when an earlier push-up has shifted it.
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}

				mHeaderViewVisible = true;
				break;
			}

			case ExpandablePinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP: {
				final View firstVisibleItem = getChildAt(0);

				// With no rows laid out, the visibility flag is left unchanged.
				if (firstVisibleItem != null) {
					final int bottom = firstVisibleItem.getBottom();
					final int headerHeight = mHeaderView.getHeight();
					int y;
					int alpha;

					// Slides the header up by the overlap and fades it in proportion. Example:
					// headerHeight 60 and bottom 45 give y = -15 and alpha = 255*45/60 = 191.
					if (bottom < headerHeight) {
						y = (bottom - headerHeight);
						alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
					} else {
						y = 0;
						alpha = MAX_ALPHA;
					}

					mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
					if (mHeaderView.getTop() != y) {
						mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
					}
					mHeaderViewVisible = true;
				}
				break;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter != null) {
			// Once the flag is false it stays false until configureHeaderView sets it again.
			mHeaderViewVisible = mHeaderViewVisible & mAdapter.isHeaderViewVisible();
		}
		if (mHeaderViewVisible) {
			// Drawing after super.dispatchDraw places the header over the rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// The header is reset to the top on each layout, then reconfigured for the current
			// first row.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			updateHeaderViewOfList(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured with the list's own specs, so its width follows the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// In the layout editor the cast is skipped, so any adapter type can be previewed.
		if (!isInEditMode()) {
			mAdapter = (ExpandablePinnedHeaderAdapter) adapter;
		}
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		// Disable vertical fading when the pinned header is present
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	/**
	 * The argument is the first visible flat row. Each group takes one row, plus its children when
	 * expanded. Example: group 0 expanded with 3 children fills rows 0–3. Rows 0–3 configure group
	 * 0, but only row 3, its last, may push the header up; row 4 configures group 1. The adapter
	 * must be a BaseExpandableListAdapter.
	 */
	public void updateHeaderViewOfList(int totalSections) {
		int position = 0;
		int groupCount = 0;
		int childrenCount;
		BaseExpandableListAdapter iAdapter = (BaseExpandableListAdapter) mAdapter;

		// Walks through the groups, adding one row per group plus its child rows when expanded,
		// until position reaches the target row.
		while (position != totalSections) {
			if (position > totalSections) {
				// A negative target, such as an invalid first visible position, leaves the header
				// unchanged.
				return;
			}

			if (isGroupExpanded(groupCount)) {
				childrenCount = iAdapter.getChildrenCount(groupCount);

				position += childrenCount;

				// The target row lies among this group's children, and push-up is allowed only on
				// the last child. Example: group 0 with 3 children fills rows 0–3; for target 2,
				// position becomes 3, so group 0 is configured without push-up.
				if (position >= totalSections) {
					configureHeaderView(groupCount, position == totalSections);
					return;
				}
			}

			position++;
			groupCount++;
		}

		// The target row is this group's own row, and push-up is allowed only when no child rows
		// follow it.
		configureHeaderView(groupCount, !isGroupExpanded(groupCount) || iAdapter.getChildrenCount(groupCount) == 0);
	}
}
